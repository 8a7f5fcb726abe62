/*
 * Supplies a two-page view pager with a physician list page and a physician map page. Each page's
 * fragment is created once, with the optional profile id as its "profileId" argument. The adapter
 * keeps its own references to both fragments: getItem builds them lazily, and instantiateItem
 * replaces them with whatever instances the pager really attaches. updateFilterAndPhysicians then
 * pushes new data through those references, so it reaches the fragments on screen.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syrira.askmd.activities.consultation.FindPhysiciansListFragment;
import com.syrira.askmd.activities.consultation.FindPhysiciansMapFragment;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.consultation.Physician;

import java.util.List;

class FindPhysiciansPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Page positions: the list is 0 and the map is 1, which makes NUM_PAGES 2.
	 */
	public static final int LIST_PAGE_ITEM = 0;
	public static final int MAP_PAGE_ITEM = LIST_PAGE_ITEM + 1;

	private static final int NUM_PAGES = MAP_PAGE_ITEM + 1;

	private FindPhysiciansListFragment mListFragment;
	private FindPhysiciansMapFragment mMapFragment;

	private String mProfileId = null;

	FindPhysiciansPagerAdapter( FragmentManager fragmentManager, String profileId )
	{
		super( fragmentManager );
		mProfileId = profileId;
	}

	private FindPhysiciansListFragment getListFragment()
	{
		// Built once and then reused by later calls; when no profile id was given, the argument
		// bundle is left empty.
		if ( mListFragment == null )
		{
			Bundle bundle = new Bundle();
			if (mProfileId != null) {
				bundle.putString("profileId", mProfileId);
			}

			mListFragment = new FindPhysiciansListFragment();
            mListFragment.setArguments( bundle );
		}

		return mListFragment;
	}

	private FindPhysiciansMapFragment getMapFragment()
	{
		if ( mMapFragment == null )
		{
			Bundle bundle = new Bundle();
			if (mProfileId != null) {
				bundle.putString("profileId", mProfileId);
			}

			mMapFragment = new FindPhysiciansMapFragment();
			mMapFragment.setArguments( bundle );
		}

		return mMapFragment;
	}

	@Override
	public Fragment getItem( int position )
	{
		// Any position other than 0 or 1 yields null; getCount keeps the pager to those two
		// positions.
		Fragment fragment = null;
		if ( position == LIST_PAGE_ITEM )
		{
			fragment = getListFragment();
		}
		else if ( position == MAP_PAGE_ITEM )
		{
			fragment = getMapFragment();
		}

		return fragment;
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		// Keep the instance the pager actually shows, including fragments restored after recreation.
		Object item = super.instantiateItem( container, position );
		if ( position == LIST_PAGE_ITEM )
		{
			mListFragment = (FindPhysiciansListFragment) item;
		}
		else if ( position == MAP_PAGE_ITEM )
		{
			mMapFragment = (FindPhysiciansMapFragment) item;
		}

		return item;
	}

	@Override
	public int getCount()
	{
		return NUM_PAGES;
	}

	/**
	 * Either fragment may be created here before the pager has asked for it; getItem then hands
	 * back that same instance.
	 */
	void updateFilterAndPhysicians( PhysicianFilter physicianFilter, List< Physician > physicians )
	{
		getListFragment().updateFilterAndPhysicians( physicianFilter, physicians );
		getMapFragment().updatePhysicians( physicians );
	}
}
