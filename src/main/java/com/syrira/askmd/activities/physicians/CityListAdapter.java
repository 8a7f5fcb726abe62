package com.syrira.askmd.activities.physicians;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.City;

import java.util.ArrayList;
import java.util.List;

/**
 * City search results, one "City, ST" row each. The list is replaced as a whole by updateCities.
 */
public class CityListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<City> mCities;

	public CityListAdapter( Context context )
	{
		mCities = new ArrayList<City>();

		mContext = context;
	}

	/**
	 * Entries are copied, so later changes to the caller's list are not seen.
	 */
	public void updateCities( ArrayList<City> cities )
	{
		mCities.clear();
		mCities.addAll( cities );

		notifyDataSetChanged();
	}

	@Override
	public Object getItem( int position )
	{
		return mCities.get( position );
	}

	@Override
	public long getItemId( int i )
	{
		return i;
	}

	@Override
	public int getCount()
	{
		return mCities.size();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view = convertView;
		if ( view == null )
		{
			view = LayoutInflater.from( mContext ).inflate( R.layout.list_item, parent, false );
		}

		City city = ( City ) getItem( position );

		TextView name = ( TextView ) view.findViewById( R.id.text );
		name.setText( mContext.getString( R.string.address_city_state, city.getName(), city.getState() ) );

		return view;
	}
}
