/*
 * Backs a filterable list of insurance carriers, one row per carrier showing its name.
 * updateCarriers replaces the full set and shows all of it. The filter from getFilter matches
 * names against a typed prefix and hands its result to updateFiltered, which replaces only the
 * shown subset. getItem, getCount and getView all read that shown subset, so positions refer to
 * filtered rows.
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
import com.syrira.askmd.models.InsuranceCarrier;

import java.util.ArrayList;
import java.util.List;

public class InsuranceCarrierListAdapter extends BaseAdapter implements Filterable
{
	private Context mContext;
	/**
	 * The full set that the filter scans; it is replaced as a whole rather than edited, so a
	 * filter pass reads one complete list.
	 */
	private volatile List<InsuranceCarrier> mCarriers;
	private List<InsuranceCarrier> mFiltered;

	public InsuranceCarrierListAdapter( Context context )
	{
		mCarriers = new ArrayList<InsuranceCarrier>();
		mFiltered = new ArrayList<InsuranceCarrier>();

		mContext = context;
	}

	public void updateCarriers( List<InsuranceCarrier> carriers )
	{
		// A copy is kept, so later changes to the caller's list do not alter what the filter
		// scans; null becomes an empty list and clears the shown rows.
		mCarriers = carriers != null ? new ArrayList<InsuranceCarrier>( carriers ) : new ArrayList<InsuranceCarrier>();
		mFiltered.clear();

		if ( carriers != null )
		{
			mFiltered.addAll( carriers );
		}

		notifyDataSetChanged();
	}

	private void updateFiltered( List<InsuranceCarrier> carriers )
	{
		mFiltered.clear();

		if ( carriers != null )
		{
			mFiltered.addAll( carriers );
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
			// Rows reuse convertView when one is given and are otherwise inflated from the shared
			// list_item layout.
			view = LayoutInflater.from( mContext ).inflate( R.layout.list_item, parent, false );
		}

		InsuranceCarrier carrier = ( InsuranceCarrier ) getItem( position );

		TextView name = ( TextView ) view.findViewById( R.id.text );
		name.setText( carrier.name );

		return view;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			// Runs off the main thread, as the Filter class does. The test is a case-insensitive
			// prefix match, so "ac" keeps "Acme Health" but not "Best Acme", and a null or empty
			// constraint keeps every carrier.
			@Override
			protected FilterResults performFiltering( CharSequence constraint )
			{
				FilterResults results = new FilterResults();

				List<InsuranceCarrier> filtered = new ArrayList<InsuranceCarrier>();

		        String criteria = "";
		        if ( constraint != null )
		        {
		        	criteria = constraint.toString().toLowerCase();
		        }

		        for ( InsuranceCarrier carrier : mCarriers )
		        {
		        	if ( carrier.name.toLowerCase().startsWith( criteria )
		        		|| criteria.isEmpty() )
		        	{
		        		filtered.add( carrier );
		        	}
		        }

		        results.count = filtered.size();
		        results.values = filtered;

				return results;
			}

			// Runs on the main thread; the filtered list becomes the shown rows and the list view
			// is refreshed.
			@SuppressWarnings( "unchecked" )
			@Override
			protected void publishResults( CharSequence constraint, FilterResults results )
			{
				updateFiltered( ( List<InsuranceCarrier> ) results.values );
			}
		};
	}
}
