/*
 * Backs a filterable list of insurance plans, one row per plan showing its name. updatePlans loads
 * the full set and shows all of it. The filter from getFilter matches plan names against a typed
 * prefix and passes the matches to updateFiltered, which changes only the shown subset. Every
 * position-based method reads that shown subset.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.InsurancePlan;

import java.util.ArrayList;
import java.util.List;

public class InsurancePlanListAdapter extends BaseAdapter implements Filterable
{
	private Context mContext;
	/**
	 * The full set the filter scans; updatePlans clears and refills it in place from the caller's
	 * list.
	 */
	private List<InsurancePlan> mPlans;
	private List<InsurancePlan> mFiltered;

	public InsurancePlanListAdapter( Context context )
	{
		mPlans = new ArrayList<InsurancePlan>();
		mFiltered = new ArrayList<InsurancePlan>();

		mContext = context;
	}

	public void updatePlans( List<InsurancePlan> plans )
	{
		mPlans.clear();
		mFiltered.clear();

		// A null list leaves both the full and the shown lists empty.
		if ( plans != null )
		{
			mPlans.addAll( plans );
			mFiltered.addAll( plans );
		}

		notifyDataSetChanged();
	}

	/**
	 * Replaces only the shown rows; the full set in mPlans is untouched, so a later, wider filter
	 * can bring rows back.
	 */
	private void updateFiltered( List<InsurancePlan> plans )
	{
		mFiltered.clear();

		if ( plans != null )
		{
			mFiltered.addAll( plans );
		}

		notifyDataSetChanged();
	}

	@Override
	public Object getItem( int position )
	{
		return mFiltered.get( position );
	}

	@Override
	public long getItemId( int i )
	{
		return i;
	}

	@Override
	public int getCount()
	{
		return mFiltered.size();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view = convertView;
		if ( view == null )
		{
			view = LayoutInflater.from( mContext ).inflate( R.layout.list_item, parent, false );
		}

		InsurancePlan plan = ( InsurancePlan ) getItem( position );

		TextView name = ( TextView ) view.findViewById( R.id.text );
		name.setText( plan.name );

		return view;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			// Case-insensitive prefix match: "go" keeps "Gold PPO" but not "Silver Go", and a null
			// or empty constraint keeps every plan.
			@Override
			protected FilterResults performFiltering( CharSequence constraint )
			{
				FilterResults results = new FilterResults();

				List<InsurancePlan> filtered = new ArrayList<InsurancePlan>();

		        String criteria = "";
		        if ( constraint != null )
		        {
		        	criteria = constraint.toString().toLowerCase();
		        }

		        for ( InsurancePlan plan : mPlans )
		        {
		        	if ( plan.name.toLowerCase().startsWith( criteria )
		        		|| criteria.isEmpty() )
		        	{
		        		filtered.add( plan );
		        	}
		        }

		        results.count = filtered.size();
		        results.values = filtered;

				return results;
			}

			@SuppressWarnings( "unchecked" )
			@Override
			protected void publishResults( CharSequence constraint, FilterResults results )
			{
				// Called on the main thread with the list built in performFiltering.
				updateFiltered( ( List<InsurancePlan> ) results.values );
			}
		};
	}
}
