/*
 * Lets the user pick medical specialties from two tabs, popular and all, and returns the picks to
 * the caller when the save item is tapped. Each time the activity resumes it fetches the specialty
 * list from the shared ProviderSearchClient and hands it through the pager adapter to both
 * fragments. Both fragments report checks and unchecks through the listener callbacks. Each
 * callback updates one shared set and mirrors the change onto the other fragment, so both tabs
 * show the same selection. On save, the set is packed into the result intent and the activity
 * finishes.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.services.syrira.ProviderSearchClient;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectSpecialtiesActivity extends BaseActivity implements PopularSpecialtiesFragment.OnSpecialtySelectedListener, AllSpecialtiesFragment.OnSpecialtySelectedListener {
    /**
     * Key under which the result intent carries the selected specialties as a parcelable
     * ArrayList.
     */
    public static final String SPECIALTIES_EXTRA_KEY = "specialties";
    private SelectSpecialtiesPagerAdapter mAdapter;
    /**
     * Holds the selections from both tabs; because it is a set, checking the same specialty in
     * both tabs keeps one entry, as far as Specialty's equals and hashCode decide.
     */
    private Set<Specialty> mSelectedSpecialties = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_specialties_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.title_doctors));
        setActionBarSubtitle("Specialty");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);

        mAdapter = new SelectSpecialtiesPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(mAdapter);

        // Posting to the tab layout's message queue defers the ViewPager binding until after
        // onCreate returns, rather than running it during view setup.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(pager);
            }
        });

        // Keeps the pager on the page of whichever tab is tapped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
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
    protected void onStart() {
        super.onStart();
        TrackingHelper.trackCustomAppState("Select Specialty");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the load runs in onResume, the list is fetched again every time the activity
        // returns to the foreground, not only on creation.
        loadSpecialties();
    }

    private void loadSpecialties() {
        showProgress();

        ProviderSearchClient client = ProviderSearchClient.getSharedInstance();
        client.getSpecialties(new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int i, ResponseResult responseResult) {
                // A null result or a result without a parameters map shows a generic warning
                // instead; hideProgress runs after either branch.
                if(responseResult != null && responseResult.parameters != null)
                {
                    // Unchecked cast: the parameters map is expected to hold a List of Specialty
                    // under "specialties".
                    List<Specialty> specialties = (List<Specialty>)responseResult.parameters.get("specialties");
                    mAdapter.setSpecialties(specialties);
                }
                else
                {
                    ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, getString(R.string.unknown_error_message), R.string.okay, SelectSpecialtiesActivity.this);
                }
                hideProgress();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the action_save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.insurance_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            Intent resultIntent = new Intent();
            // The set is copied into an ArrayList because putParcelableArrayListExtra takes one;
            // the order follows HashSet iteration, not the order of selection.
            ArrayList<Specialty> selectedSpecialties = new ArrayList<>(mSelectedSpecialties.size());
            selectedSpecialties.addAll(mSelectedSpecialties);
            resultIntent.putParcelableArrayListExtra(SPECIALTIES_EXTRA_KEY, selectedSpecialties);
            setResult(Activity.RESULT_OK, resultIntent);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPopularSpecialtySelected(Specialty specialty) {
        // The popular tab reported a check, so the all-specialties fragment is updated to match;
        // the three callbacks below follow the same pattern in the other directions.
        mSelectedSpecialties.add(specialty);
        mAdapter.getAllSpecialtiesFragment().selectSpecialty(specialty);
    }

    @Override
    public void onPopularSpecialtyUnselected(Specialty specialty) {
        mSelectedSpecialties.remove(specialty);
        mAdapter.getAllSpecialtiesFragment().deselectSpecialty(specialty);
    }

    @Override
    public void onSpecialtySelected(Specialty specialty) {
        mSelectedSpecialties.add(specialty);
        mAdapter.getPopularSpecialtiesFragment().selectSpecialty(specialty);
    }

    @Override
    public void onSpecialtyUnselected(Specialty specialty) {
        mSelectedSpecialties.remove(specialty);
        mAdapter.getPopularSpecialtiesFragment().deselectSpecialty(specialty);
    }
}
