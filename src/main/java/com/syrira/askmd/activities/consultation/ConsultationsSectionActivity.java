/*
 * Hosts the consultations fragment declared in its layout, hands it the profile ID from the
 * launching intent's extras (null when there are none), then sets up the toolbar and title. Up
 * navigation returns to the parent activity.
 */
package com.syrira.askmd.activities.consultation;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;

public class ConsultationsSectionActivity extends EditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.consultations_section_activity);
        // The fragment comes from the layout, so it exists only after setContentView has run.
        ConsultationsSectionFragment consultationsSectionFragment = (ConsultationsSectionFragment) getSupportFragmentManager().findFragmentById(R.id.consultations);
        Bundle bundle = getIntent().getExtras();
        String profileId = (bundle == null) ? null : bundle.getString("profileId");
        consultationsSectionFragment.setProfileID(profileId);
        setToolBar(true);
        setActionBarTitle(getString(R.string.consultations));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
