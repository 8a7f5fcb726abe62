/*
 * Feeds the two fixed specialty tabs to the ViewPager and keeps references to their fragments so
 * the activity can push data and selection changes into them. The getters create a fragment lazily
 * when asked before the pager has built it. instantiateItem then replaces the cached reference
 * with the instance the FragmentManager actually attached, which can be a restored fragment rather
 * than the one getItem made.
 */
package com.syrira.askmd.activities.physicians;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syrira.askmd.models.Specialty;

import java.util.List;

class SelectSpecialtiesPagerAdapter extends FragmentPagerAdapter {
    /**
     * getPageTitle indexes tabTitles directly, so that array must have at least this many entries.
     */
    private static final int NUM_PAGES = 2;

    private String[] tabTitles = new String[]{"Popular", "All Specialties"};

    private PopularSpecialtiesFragment mPopularSpecialtiesFragment = null;
    private AllSpecialtiesFragment mAllSpecialtiesFragment = null;

    SelectSpecialtiesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Can run before the pager instantiates the page, for example when setSpecialties arrives
     * first; the fragment made here is then the one getItem hands out.
     */
    PopularSpecialtiesFragment getPopularSpecialtiesFragment()
    {
        if(mPopularSpecialtiesFragment == null)
        {
            mPopularSpecialtiesFragment = new PopularSpecialtiesFragment();
        }

        return mPopularSpecialtiesFragment;
    }

    AllSpecialtiesFragment getAllSpecialtiesFragment()
    {
        if(mAllSpecialtiesFragment == null)
        {
            mAllSpecialtiesFragment = new AllSpecialtiesFragment();
        }

        return mAllSpecialtiesFragment;
    }

    @Override
    public Fragment getItem(int i) {
        // Position 0 is popular and 1 is all; the null branch is not reached while getCount
        // returns 2.
        if(i == 0)
        {
            return getPopularSpecialtiesFragment();
        }
        else if(i == 1)
        {
            return getAllSpecialtiesFragment();
        }
        else
        {
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already held by the FragmentManager for this position if one
        // exists, otherwise it calls getItem; caching that result keeps the getters pointing at
        // the fragment on screen.
        Object item = super.instantiateItem(container, position);
        if(position == 0)
        {
            mPopularSpecialtiesFragment = (PopularSpecialtiesFragment) item;
        }
        else if(position == 1)
        {
            mAllSpecialtiesFragment = (AllSpecialtiesFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public void setSpecialties(List<Specialty> specialties)
    {
        // Both fragments receive the same list, and either one is created here if it does not
        // exist yet.
        getPopularSpecialtiesFragment().setSpecialties(specialties);
        getAllSpecialtiesFragment().setSpecialties(specialties);
    }
}
