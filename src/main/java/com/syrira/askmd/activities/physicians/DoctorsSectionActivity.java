/*
 * Hosts a DoctorsSectionFragment in its container and passes an optional "profileId" extra from
 * the starting intent on as a fragment argument. A new intent delivered to the running activity
 * switches the fragment to its saved-doctors page. The toolbar's home button navigates up to the
 * parent activity.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;

public class DoctorsSectionActivity extends EditActivity {
  private String mProfileId = null;
  /**
   * Set by setFrame or, after recreation, by looking up the restored fragment. onNewIntent depends
   * on it being set.
   */
  private DoctorsSectionFragment mFragment = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.toolbar_and_frame_layout);

    setToolBar(true);

    Intent intent = getIntent();

    if (intent != null) {
      // Read before setFrame runs, because setFrame copies it into the fragment's arguments.
      mProfileId = intent.getStringExtra("profileId");
    }

    // A new fragment is added only on first creation; after a recreation the restored one is kept.
    if (savedInstanceState == null) {
      setFrame();
    } else {
      mFragment = (DoctorsSectionFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }
    setActionBarTitle(getString(R.string.title_doctors));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Needs the fragment's view to exist, since its pager is assigned in onViewCreated.
    mFragment.navigateToSavedDoctors();
  }

  private void setFrame() {
    Bundle bundle = new Bundle();

    // A null or empty id is left out, so the fragment reads null for it.
    if (!TextUtils.isEmpty(mProfileId)) {
      bundle.putString("profileId", mProfileId);
    }

    mFragment = new DoctorsSectionFragment();
    mFragment.setArguments(bundle);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.container, mFragment);
    transaction.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retval;
    switch (item.getItemId()) {
      case android.R.id.home:
        // NavUtils goes to the parent activity declared for this one in the manifest.
        NavUtils.navigateUpFromSameTask(this);
        retval = true;
        break;
      default:
        retval = super.onOptionsItemSelected(item);
        break;
    }
    return retval;
  }
}
