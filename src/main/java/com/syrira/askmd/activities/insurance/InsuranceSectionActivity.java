/*
 * Hosts the insurance list screen: it reads an optional "profileId" extra from the launching
 * intent and hands it to a new InsurancesSectionFragment placed in the container, so the same
 * screen serves either the main profile or a secondary one.
 */
package com.syrira.askmd.activities.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;

/**
 * Activity used for showing list of insurances.
 */
public class InsuranceSectionActivity extends EditActivity
{
    //region Fields

    private String mProfileId;

    //endregion


    //region LifeCycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar_and_frame_layout);
        setToolBar(true);

        setActionBarTitle(getString(R.string.title_insurance));

        final Intent intent = getIntent();
        if (intent != null)
            mProfileId = intent.getStringExtra("profileId");

        // Must run after mProfileId is read, because the fragment's arguments are built from it.
        setFrame();
    }

    private void setFrame()
    {
        final Bundle bundle = new Bundle();
        // An absent or empty id adds no argument, so the fragment falls back to the main profile.
        if (!TextUtils.isEmpty(mProfileId))
            bundle.putString("profileId", mProfileId);

        final InsurancesSectionFragment insurancesFragment = new InsurancesSectionFragment();
        insurancesFragment.setArguments(bundle);

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.container, insurancesFragment)
            .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow navigates to the parent activity instead of simply finishing
            // this one.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

}
