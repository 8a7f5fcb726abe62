/*
 * Feeds a two-page pager, with saved doctors at position 0 and the find-a-doctor form at position
 * 1. Each page fragment is created once, on first request, with a "profileId" argument when one
 * was given, and then cached. instantiateItem refreshes the cached saved-doctors reference, so
 * getSavedDoctorsFragment returns the instance the pager actually shows. Page titles are fixed
 * strings picked by position.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class SavedDoctorsPagerAdapter
    extends FragmentPagerAdapter
{
    /**
     * Also bounds the positions the pager asks for, so getItem and getPageTitle only see 0 and 1.
     */
    private static final int SAVED_DOCTOR_NUM_PAGES = 2;
    private String[] tabTitles = { "Saved Doctors", "Find Doctors" };

    private SavedDoctorsFragment mSavedDoctorsFragment;
    private FindADoctorFormFragment mFindADoctorFormFragment;

    private String mProfileId = null;


    SavedDoctorsPagerAdapter(FragmentManager fragmentManager, String profileId)
    {
        super(fragmentManager);
        mProfileId = profileId;
    }

    /**
     * Built lazily on the first call; later calls return the cached or pager-restored instance.
     */
    SavedDoctorsFragment getSavedDoctorsFragment()
    {
        if (mSavedDoctorsFragment == null)
        {
            Bundle args = new Bundle();
            // A null id leaves the argument out, so the fragment reads null and shows the main
            // profile.
            if ( mProfileId != null )
            {
                args.putString("profileId", mProfileId);
            }

            mSavedDoctorsFragment = new SavedDoctorsFragment();
            mSavedDoctorsFragment.setArguments(args);
        }

        return mSavedDoctorsFragment;
    }

    private FindADoctorFormFragment getFindADoctorFormFragment()
    {
        if (mFindADoctorFormFragment == null)
        {
            Bundle args = new Bundle();
            if ( mProfileId != null )
            {
                args.putString("profileId", mProfileId);
            }

            mFindADoctorFormFragment = new FindADoctorFormFragment();
            mFindADoctorFormFragment.setArguments(args);
        }

        return mFindADoctorFormFragment;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position == 0)
        {
            return getSavedDoctorsFragment();
        }

        if ( position == 1 )
        {
            return getFindADoctorFormFragment();
        }

        // Not reached while getCount stays at 2.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Keep the instance the pager shows, including a fragment restored after recreation.
        Object item = super.instantiateItem(container, position);
        if (position == 0)
        {
            // Only the saved-doctors page is re-cached; the form fragment reference is not updated
            // here.
            mSavedDoctorsFragment = (SavedDoctorsFragment) item;
        }
        return item;
    }


    @Override
    public int getCount()
    {
        return SAVED_DOCTOR_NUM_PAGES;
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        // Indexed by position, so a position outside 0–1 would throw
        // ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }
}
