/*
 * Shows a tabbed pager whose pages come from SavedDoctorsPagerAdapter, which is built with the
 * optional profileId argument. Page 0 is treated as the saved-doctors page and page 1 as the
 * find-a-doctor page. The saved-doctors fragment gets this fragment as its navigator, so it can
 * ask for a page switch through navigateToFindADoctor. Selecting a tab moves the pager and clears
 * the saved-doctors selection.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.SectionFragment;

public class DoctorsSectionFragment extends SectionFragment implements SavedDoctorsFragment.FindADoctorNavigator {

  /**
   * Assigned in onViewCreated. Both navigate methods, and the activity's onNewIntent through them,
   * need it set.
   */
  private ViewPager mPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.doctors_section_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    String profileId = null;

    Bundle bundle = getArguments();

    if (bundle != null) {
      profileId = bundle.getString("profileId");
    }

    final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);


    mPager = (ViewPager) view.findViewById(R.id.pager);
    final SavedDoctorsPagerAdapter adapter =
        new SavedDoctorsPagerAdapter(getChildFragmentManager(), profileId);
    // Wires the instance this new adapter holds, so the saved-doctors page can call
    // navigateToFindADoctor.
    adapter.getSavedDoctorsFragment().setNavigator(this);

    mPager.setAdapter(adapter);

    // Posting defers linking the tabs to the pager until the tab layout's message queue runs it,
    // after this method has returned.
    tabLayout.post(new Runnable() {
      @Override
      public void run() {
        tabLayout.setupWithViewPager(mPager);
      }
    });

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        mPager.setCurrentItem(tab.getPosition());
        // Every tab selection also clears any selection held on the saved-doctors page, whichever
        // tab was chosen.
        adapter.getSavedDoctorsFragment().clearSelection();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
  }

  @Override
  public void onAttachFragment(Fragment childFragment) {
    // A saved-doctors page restored after recreation is not the one wired in onViewCreated.
    if (childFragment instanceof SavedDoctorsFragment) {
      ((SavedDoctorsFragment) childFragment).setNavigator(this);
    }
  }

  public void navigateToSavedDoctors() {
    mPager.setCurrentItem(0);
  }

  @Override
  public void navigateToFindADoctor() {
    mPager.setCurrentItem(1);
  }
}
