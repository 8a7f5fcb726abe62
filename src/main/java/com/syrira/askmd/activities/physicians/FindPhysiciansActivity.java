/*
 * Shows the physicians matching the PhysicianFilter it receives, on a two-page pager (page 0 list,
 * page 1 map). In onCreate it requests physicians from SyriraClient and narrows them by insurance
 * plan on the client when one is set. The result goes to the pager adapter even when the request
 * fails. The menu switches between the pages, closes the screen to go back to the filter form, and
 * offers a link to saved doctors. That link's visibility comes from the cached doctors in
 * ProfileManager, or, when a profile id is given, from a saved-doctors request repeated on every
 * resume.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;

import java.util.ArrayList;
import java.util.List;

public class FindPhysiciansActivity extends BaseActivity
{
    /**
     * Extra key shared with FindADoctorFormFragment, which puts the filter under it.
     */
    public static final String PHYSICIAN_FILTER_EXTRA_KEY = "physician-filter";

    // Members

    private ViewPager mPager = null;
    private FindPhysiciansPagerAdapter mPagerAdapter = null;
    private MenuItem mNavigateDoctorsMenuItem = null;
    private MenuItem mListMenuItem = null;
    private MenuItem mMapMenuItem = null;

    /**
     * Set asynchronously by checkSecondarySavedDoctors and read when the menu is prepared; it
     * stays false until that request succeeds with at least one doctor.
     */
    private boolean mShouldShowSecondaryDoctorNavigationOption = false;
    private String mProfileId = null;

    private PhysicianFilter mFilter = null;
    /**
     * The same list instance is cleared and refilled on each completion and then handed to the
     * pager adapter.
     */
    private List<Physician> mPhysicians = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup view.
        setContentView(R.layout.find_physicians_activity);
        setToolBar(true);
        setActionBarTitle(this.getString(R.string.fad_title));

        Intent intent = this.getIntent();
        if (intent != null)
        {
            Parcelable extra = intent.getParcelableExtra(PHYSICIAN_FILTER_EXTRA_KEY);
            // If the extra is missing or of another type, mFilter stays null, loadPhysicians makes
            // no request and the pager adapter never receives data.
            if (extra instanceof PhysicianFilter)
            {
                mFilter = (PhysicianFilter) extra;
            }

            // Gets Profile ID from intent extras.
            mProfileId = intent.getStringExtra("profileId");
        }

        // Setup pager.
        mPager = (ViewPager) findViewById(R.id.pager);
        // The profile id, possibly null, is passed on to the pager adapter.
        mPagerAdapter = new FindPhysiciansPagerAdapter(getSupportFragmentManager(), mProfileId);
        mPager.setAdapter(mPagerAdapter);
        loadPhysicians();
    }

    private void loadPhysicians()
    {
        if (mFilter != null)
        {
            showProgress();
            ServiceClientCompletion<ResponseResult> aCompletionBlock = new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int i, ResponseResult responseResult)
                {
                    // The list is cleared before checking the status, so a failed request pushes
                    // an empty list to the adapter.
                    mPhysicians.clear();

                    if (serviceResultStatus == ServiceResultStatus.SUCCESS)
                    {
                        // Uses the first ArrayList value met in the result parameters, whatever
                        // its key; break ignores any later list.
                        for (Object object : responseResult.parameters.values())
                        {
                            if (object instanceof ArrayList)
                            {
                                List<Physician> physicianList = (ArrayList<Physician>) object;
                                if (mFilter.getInsurancePlanAndCarrier() != null)
                                {
                                    for (Physician physician : physicianList)
                                    {
                                        // Matching relies on InsurancePlanAndCarrier equality. For
                                        // example, if 3 physicians are returned and only 1 lists
                                        // the chosen plan, 1 is kept.
                                        if (physician.insurancePlans.contains(mFilter.getInsurancePlanAndCarrier()))
                                        {
                                            mPhysicians.add(physician);
                                        }
                                    }
                                } else
                                {
                                    mPhysicians.addAll(physicianList);
                                }

                                break;
                            }
                        }
                    }

                    hideProgress();
                    mPagerAdapter.updateFilterAndPhysicians(mFilter, mPhysicians);
                }
            };
            SyriraClient.getSharedInstance().getPhysiciansWithFilter(mFilter, null, aCompletionBlock);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the link's visibility reflects saved doctors changed on another
        // screen.
        checkSecondarySavedDoctors();
    }

    /**
     * Check if the secondary user has saved doctors to show/hide the navigation option in menu.
     */
    private void checkSecondarySavedDoctors()
    {
        if (!TextUtils.isEmpty(mProfileId))
        {
            String accountId = ProfileManager.getInstance().getAccountId();
            SecondaryProfile secondaryProfile = ProfileManager.getInstance().profile.secondaryProfileWithId(mProfileId);

            SyriraClient syriraClient = SyriraClient.getSharedInstance();
            syriraClient.getSavedDoctorsForSecondaryProfileWithCompletion(accountId, secondaryProfile, new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult responseResult)
                {
                    if (serviceResultStatus == ServiceResultStatus.SUCCESS)
                    {
                        // A missing or empty "physician" list hides the navigation option.
                        List<Physician> savedDoctors = (ArrayList<Physician>) responseResult.parameters.get("physician");
                        mShouldShowSecondaryDoctorNavigationOption = (savedDoctors != null && !savedDoctors.isEmpty());
                    } else
                    {
                        mShouldShowSecondaryDoctorNavigationOption = false;
                    }

                    // Makes the menu be prepared again, so onPrepareOptionsMenu reads the updated
                    // flag.
                    supportInvalidateOptionsMenu();
                }
            });
        }
    }

    /* Menu Callbacks */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.fad_menu, menu);
        mNavigateDoctorsMenuItem = menu.findItem(R.id.action_navigate_doctors);
        mListMenuItem = menu.findItem(R.id.physiciansList);
        mMapMenuItem = menu.findItem(R.id.physiciansMap);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Requires onCreateOptionsMenu to have run first, because the menu item fields are null
        // until then.
        mNavigateDoctorsMenuItem.setVisible(showNavigateDoctorsOption());

        // Hides the toggle for the page being shown: on the list page only "map" is offered, and
        // on the map page only "list".
        if (mPager.getCurrentItem() == 0)
        {
            mListMenuItem.setVisible(false);
            mMapMenuItem.setVisible(true);
        } else if (mPager.getCurrentItem() == 1)
        {
            mListMenuItem.setVisible(true);
            mMapMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private boolean showNavigateDoctorsOption()
    {
        boolean showNavigationDoctorsItem;

        if (TextUtils.isEmpty(mProfileId))
        {
            ProfileManager profileManager = ProfileManager.getInstance();
            // Without a profile id, the link shows only when the profile's doctors have been
            // fetched and at least one exists.
            showNavigationDoctorsItem = profileManager.doctorsState == ProfileManager.DoctorsState.FETCHED
                    && profileManager.doctors != null
                    && !profileManager.doctors.isEmpty();
        } else
        {
            showNavigationDoctorsItem = mShouldShowSecondaryDoctorNavigationOption;
        }

        return showNavigationDoctorsItem;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_navigate_doctors:
                startActivitySavedDoctors();
                break;

            case R.id.action_filter:
                // Closing this screen returns to the form that started it, with the form's
                // selections still in place.
                finish();
                break;

            case R.id.physiciansList:
                showListPage();
                break;

            case R.id.physiciansMap:
                showMapPage();
                break;

        }

        // The super result is returned even for handled items, so it decides what the method
        // reports.
        return super.onOptionsItemSelected(item);
    }

    private void startActivitySavedDoctors()
    {
        //Check if is for secondary user.
        if (!TextUtils.isEmpty(mProfileId))
        {
            Intent intent = new Intent(this, DoctorsSectionActivity.class);
            intent.putExtra("profileId", mProfileId);
            // We flag the intent to prevent creating a new instance of the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else
        {
            Intent intent = new Intent(this, MainActivity.class);
            // The enum ordinal is sent as the index, so reordering MainIndex changes which section
            // opens.
            intent.putExtra("view_index", MainActivity.MainIndex.DOCTORS.ordinal());
            // We flag the intent to prevent creating a new instance of the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private void showListPage()
    {
        // Visibility is set directly here so the toggle changes at once, matching what
        // onPrepareOptionsMenu would choose for page 0.
        mPager.setCurrentItem(0, true);
        mListMenuItem.setVisible(false);
        mMapMenuItem.setVisible(true);
    }

    private void showMapPage()
    {
        mPager.setCurrentItem(1, true);
        mListMenuItem.setVisible(true);
        mMapMenuItem.setVisible(false);
    }
}
