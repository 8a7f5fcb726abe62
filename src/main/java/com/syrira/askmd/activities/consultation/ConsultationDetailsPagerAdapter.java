/*
 * Builds the tabbed pages of a consultation's details screen, where the topic type decides which
 * pages exist, their order and their titles. PagerInfo works that layout out once in the
 * constructor, and every index getter, getCount and getPageTitle read from it. A page index of -1
 * marks a page that is absent, so it never equals a real position. The typed getters create each
 * fragment lazily. instantiateItem overwrites the cached field with whatever instance the pager
 * really uses, so callers of the getters reach the fragment that is on screen.
 */
package com.syrira.askmd.activities.consultation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syrira.askmd.entities.TopicType;

class ConsultationDetailsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed at construction, so the set of pages cannot change for the life of this adapter.
     */
    private PagerInfo mPagerInfo;

    private QuickGuideConsultationFragment mQuickGuideFragment;
    private ConsultationResultsFragment mResultsFragment;
    private FindPhysiciansFragment mFindPhysiciansFragment;
    private ForYourVisitFragment mForYourVisitFragment;

    ConsultationDetailsPagerAdapter(FragmentManager fm, TopicType topicType) {
        super(fm);
        mPagerInfo = new PagerInfo(topicType);
    }

    QuickGuideConsultationFragment getQuickGuideFragment() {
        if (mQuickGuideFragment == null) {
            mQuickGuideFragment = new QuickGuideConsultationFragment();
        }
        return mQuickGuideFragment;
    }

    ConsultationResultsFragment getResultsFragment() {
        if (mResultsFragment == null) {
            mResultsFragment = new ConsultationResultsFragment();
        }
        return mResultsFragment;
    }

    FindPhysiciansFragment getFindPhysiciansFragment() {
        if (mFindPhysiciansFragment == null) {
            mFindPhysiciansFragment = new FindPhysiciansFragment();
        }
        return mFindPhysiciansFragment;
    }

    ForYourVisitFragment getForYourVisitFragment() {
        if (mForYourVisitFragment == null) {
            mForYourVisitFragment = new ForYourVisitFragment();
        }
        return mForYourVisitFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Each position is tested against the indices from PagerInfo, so an absent page (index -1)
        // can never be chosen; for NO_GUIDANCE, position 0 resolves to the Find Doctors fragment
        // and position 1 to For Your Visit.
        return position == getResultsPageIndex() ? getResultsFragment() :
                position == getQuickGuidePageIndex() ? getQuickGuideFragment() :
                position == getPhysicianPageIndex() ? getFindPhysiciansFragment() :
                position == getYourVisitPageIndex() ? getForYourVisitFragment() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keep the instance the pager shows, including fragments restored after recreation.
        Object item = super.instantiateItem(container, position);
        // The casts rely on getItem returning the matching fragment class for the same index,
        // which holds while both methods compare against the same PagerInfo values.
        if (position == getResultsPageIndex()) {
            mResultsFragment = (ConsultationResultsFragment) item;
        } else if (position == getQuickGuidePageIndex()) {
            mQuickGuideFragment = (QuickGuideConsultationFragment) item;
        } else if (position == getPhysicianPageIndex()) {
            mFindPhysiciansFragment = (FindPhysiciansFragment) item;
        } else if (position == getYourVisitPageIndex()) {
            mForYourVisitFragment = (ForYourVisitFragment) item;
        }
        return item;
    }

    public int getResultsPageIndex() {
        return mPagerInfo.resultsPageIndex;
    }

    public int getQuickGuidePageIndex() {
        return mPagerInfo.quickGuidePageIndex;
    }

    public int getPhysicianPageIndex() {
        return mPagerInfo.physicianPageIndex;
    }

    public int getYourVisitPageIndex() {
        return mPagerInfo.yourVisitPageIndex;
    }

    @Override
    public int getCount() {
        return mPagerInfo.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie in 0 to pageCount - 1; each branch of PagerInfo builds a title array
        // whose length equals its pageCount.
        return mPagerInfo.pageTitles[position];
    }

    private static final class PagerInfo {
        private static final int NOT_FOUND = -1;

        public final int pageCount;
        public final int resultsPageIndex;
        public final int quickGuidePageIndex;
        public final int physicianPageIndex;
        public final int yourVisitPageIndex;
        public final String[] pageTitles;

        public PagerInfo(TopicType topicType) {
            // Worked layouts: NO_GUIDANCE gives 2 pages (0 Find Doctors, 1 For Your Visit);
            // INFO_CARD gives 3 pages with the quick guide at 0; any other type gives 3 pages with
            // results at 0. In every 3-page case, physicians sit at 1 and the visit page at 2.
            if (topicType == TopicType.NO_GUIDANCE) {
                pageCount = 2;
                resultsPageIndex = NOT_FOUND;
                quickGuidePageIndex = NOT_FOUND;
                physicianPageIndex = 0;
                yourVisitPageIndex = 1;
                pageTitles = new String[]{"Find Doctors", "For Your Visit"};
            } else {
                pageCount = 3;

                if (topicType == TopicType.INFO_CARD) {
                    resultsPageIndex = NOT_FOUND;
                    quickGuidePageIndex = 0;
                    pageTitles = new String[]{"Quick Guide", "Find Doctors", "For Your Visit"};
                } else {
                    resultsPageIndex = 0;
                    quickGuidePageIndex = NOT_FOUND;
                    pageTitles = new String[]{"Your Results", "Find Doctors", "For Your Visit"};
                }

                physicianPageIndex = 1;
                yourVisitPageIndex = 2;
            }
        }
    }
}
