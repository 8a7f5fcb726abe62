/*
 * Shows the details of the consultation held by ConsultationManager's shared instance in a tabbed
 * ViewPager. The pages come from ConsultationDetailsPagerAdapter, and the pager opens on the tab
 * the launching intent asks for. The toolbar menu is rebuilt whenever the page changes or the
 * saved-doctor check finishes, and the physician items (list/map toggle, filter, navigate to
 * doctors) show only on the physicians page, with their state read from the adapter's
 * FindPhysiciansFragment. Menu actions start sharing, printing after fetching a printable copy, or
 * navigation to a doctors screen. Video metadata from onActivityResult updates the consultation
 * asset, result flag events are relayed to the For Your Visit fragment, and a granted call
 * permission leads to a confirm-then-dial dialog.
 */
package com.syrira.askmd.activities.consultation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.physicians.DoctorsSectionActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.brightcove.BrightcoveClient;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.DialogCompletion;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Hosts the details pager and also serves as the results fragment's flag listener, passing each
 * flag change on to the visit fragment.
 */
public class ConsultationDetailsActivity
    extends BaseActivity
    implements ConsultationResultsFragment.OnResultFlagListener
{
    /**
     * The extra holds the ordinal of a ConsultDetailsTab and is read with getInt, so the sender
     * must put the ordinal; a bundle without this key yields 0, which is RESULTS.
     */
    public static final String SELECTED_TAB_KEY = "tab";


    // region Fields

    private ViewPager mViewPager;
    /**
     * Read once in onCreate; when it is null no pager or adapter is built, and later methods that
     * touch the adapter assume the non-null path ran.
     */
    private Consultation mConsultation;
    /**
     * Decides page order for this topic type, so every page index and fragment lookup in this
     * class goes through it rather than through fixed positions.
     */
    private ConsultationDetailsPagerAdapter mPagerAdapter;

    /**
     * These four references are captured in onCreateOptionsMenu and stay null until the menu is
     * inflated, so onPrepareOptionsMenu and onOptionsItemSelected depend on that having run first.
     */
    private MenuItem navigateDoctorsButton;
    private MenuItem physicianListButton;
    private MenuItem physicianMapButton;
    private MenuItem filterPhysicianButton;
    /**
     * Written only by the secondary saved-doctors request; it decides navigate-doctors visibility
     * only for consultations that carry a profile ID.
     */
    private boolean mShouldShowSecondaryDoctorNavigationOption = false;

    // endregion


    // region Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_details_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.details));
        this.mConsultation = ConsultationManager.consultManagerInstance.consultation;
        // With no consultation the screen cannot be built, so a warning is shown whose dismissal
        // finishes the activity, and the progress indicator is hidden because nothing will load.
        if (this.mConsultation == null) {
            // the user should never see this screen with a null consultation
            ErrorDialogHelper.handleWarning((Integer)R.string.unknown_error_message, "No Consultation found. Please try completing a questionnaire for this topic.", R.string.quit, this, new DialogCompletion() {
                public void onCompletion() {
                    ConsultationDetailsActivity.this.finish();
                }
            });
            hideProgress();
        } else {
            // The summary's topic name is the default subtitle; the couple name below may replace
            // it.
            if (mConsultation.consultSummary != null) {
                setActionBarSubtitle(this.mConsultation.consultSummary.getTopicName());
            }
            //  Depending on where the consultation details view was launched from determines
            //  which consultation detail tab we are viewing.
            ConsultDetailsTab selectedTab =  ConsultDetailsTab.RESULTS;

            Bundle extras = getIntent().getExtras();
            // Tab choice and the couple subtitle apply only when the intent has extras; without
            // them the pager opens on RESULTS. For example, a "tab" extra of 2 selects PHYSICIANS.
            if(extras != null){
                Topic topic = mConsultation.topic;
                selectedTab = ConsultDetailsTab.values()[extras.getInt(SELECTED_TAB_KEY)];
                // Couple info overrides the subtitle and reports a tracking state built from its
                // name, so a name "X" gives the state "Consult: X: Results" with "md.endconsult"
                // set to "X".
                if(topic.coupleInfo != null) {
                    String topicAsCouple = topic.coupleInfo.name;
                    this.setActionBarSubtitle(topicAsCouple);
                    Hashtable<String,Object> data = new Hashtable<String,Object>();
                    data.put("md.endconsult",topicAsCouple);
                    TrackingHelper.trackCustomAppState(String.format("Consult: %s: Results",topicAsCouple),data);
                }
            }

            final TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

            // The topic type passed here is what the adapter's page index getters depend on.
            this.mPagerAdapter = new ConsultationDetailsPagerAdapter(
                getSupportFragmentManager(), mConsultation.topic.type);

            this.mViewPager = (ViewPager) findViewById(R.id.consultationResultsViewPager);

            // Each page change invalidates the options menu so onPrepareOptionsMenu can recompute
            // which physician items are visible for the new page.
            this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                public void onPageSelected(int i)
                {
                    ConsultationDetailsActivity.this.supportInvalidateOptionsMenu();
                }

                public void onPageScrollStateChanged(int i) { }
            });

            this.mViewPager.setAdapter(this.mPagerAdapter);

            // Linking tabs to the pager is posted to the tab layout's queue, so it runs after
            // onCreate returns rather than immediately.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(ConsultationDetailsActivity.this.mViewPager);
                }
            });

            // Tab taps move the pager explicitly; together with the page listener this keeps the
            // selected tab and the shown page in step.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    ConsultationDetailsActivity.this.mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }

                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            });

            // Depending on where we are called from, the selected tab may differ, so show the
            // matching page in the viewer.
            int desiredPageIndex = 0;
            // Each enum value is turned into a position through the adapter instead of using its
            // ordinal, because page positions depend on the topic type.
            switch(selectedTab){
                case RESULTS:
                    desiredPageIndex = this.mPagerAdapter.getResultsPageIndex();
                    break;
                case QUICK_GUIDE:
                    desiredPageIndex = this.mPagerAdapter.getQuickGuidePageIndex();
                    break;
                case PHYSICIANS:
                    desiredPageIndex = this.mPagerAdapter.getPhysicianPageIndex();
                    break;
                case FOR_YOUR_VISIT:
                    desiredPageIndex = this.mPagerAdapter.getYourVisitPageIndex();
                    break;
            }
            this.mViewPager.setCurrentItem(desiredPageIndex);

            final TextView dateHeader = (TextView) findViewById(R.id.dateHeader);
            // Slashes in the consultation's date string become hyphens before it fills the
            // last-updated format string, so "a/b/c" is shown as "a-b-c".
            dateHeader.setText(
                this.<TextView>getString(R.string.last_updated_on,
                mConsultation.getDateString().replaceAll("/", "-")));

            this.hideProgress();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        TrackingHelper.trackCustomAppState("Causes");
        // Runs on every resume, so the navigate-doctors flag is refreshed each time the screen
        // comes back to the front.
        this.checkSecondarySavedDoctors();
    }

    private void checkSecondarySavedDoctors()
    {
        // Only consultations with a profile ID are checked; for the rest the flag keeps its last
        // value, and showNavigateDoctorsOption reads ProfileManager's doctor list instead.
        if (this.mConsultation != null && !TextUtils.isEmpty(this.mConsultation.profileID)) {
            String accountId = ProfileManager.getInstance().getAccountId();
            SecondaryProfile sp = ProfileManager.getInstance().profile.secondaryProfileWithId(this.mConsultation.profileID);
            SyriraClient
                .getSharedInstance()
                .<ResponseResult>getSavedDoctorsForSecondaryProfileWithCompletion(accountId, sp,
                    new ServiceClientCompletion<ResponseResult>()
                    {
                        public void onCompletion(ServiceResultStatus status, int resultCode, ResponseResult resultValue)
                        {
                            if (status == com.nascentdigital.communication.ServiceResultStatus.SUCCESS) {
                                // The "physician" parameter is cast to a list, and the flag
                                // becomes true only for a non-null, non-empty list, while any
                                // failure status clears it.
                                List<Physician> doctors = (ArrayList) resultValue.parameters.get("physician");
                                ConsultationDetailsActivity.this.mShouldShowSecondaryDoctorNavigationOption = (doctors != null && !doctors.isEmpty());
                            } else {
                                ConsultationDetailsActivity.this.mShouldShowSecondaryDoctorNavigationOption = false;
                            }

                            // Invalidates the menu so the navigate-doctors item picks up the new
                            // flag value.
                            ConsultationDetailsActivity.this.supportInvalidateOptionsMenu();
                        }
                    });
                    return;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every matched case counts as handled; only the default branch defers to the base class
        // for its answer.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.physiciansList:
                // The list and map buttons are exclusive: picking the list hides the list button,
                // shows the map button, switches the fragment, and puts the pager on the
                // physicians page.
                physicianListButton.setVisible(false);
                physicianMapButton.setVisible(true);

                this.mPagerAdapter.getFindPhysiciansFragment().showList();
                this.mViewPager.setCurrentItem(this.mPagerAdapter.getPhysicianPageIndex());

                break;
            case R.id.physiciansMap:
                physicianMapButton.setVisible(false);
                physicianListButton.setVisible(true);

                this.mPagerAdapter.getFindPhysiciansFragment().showMap();
                this.mViewPager.setCurrentItem(this.mPagerAdapter.getPhysicianPageIndex());

                break;
            case R.id.action_navigate_doctors:
                //if this was from the MD topic, send them to the Doctors page
                if (this.mConsultation != null && !TextUtils.isEmpty(this.mConsultation.profileID)) {
                    Intent intent = new Intent(this, DoctorsSectionActivity.class);
                    intent.putExtra("profileId", this.mConsultation.profileID);
                    intent.addFlags(603979776);
                    startActivity(intent);

                    break;
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("view_index", com.syrira.askmd.activities.MainActivity.MainIndex.DOCTORS.ordinal());
                    intent.addFlags(603979776);
                    startActivity(intent);
                    break;
                }
            case R.id.action_share:
                // The share action records a tracking state and event before opening the share
                // screen, which is given no extras here.
                TrackingHelper.trackCustomAppState("Share");
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.SHARE_EMAIL);
                startActivity(new Intent(this, ShareConsultationActivity.class));
                break;
            case R.id.action_print:
                // Tracking happens before print() runs, so it is recorded even when printing later
                // fails.
                TrackingHelper.trackCustomAppState("Print");
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.SHARE_PRINT);
                print();
                break;
            case R.id.action_filter:
                // Filtering is handled by the physicians fragment, which starts its own filter
                // activity.
                this.mPagerAdapter.getFindPhysiciansFragment().startActivityToUpdateFilter();

                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The menu is inflated before the item references are captured; onPrepareOptionsMenu uses
        // those references when it runs afterwards.
        this.getMenuInflater().inflate(R.menu.consultation_results_menu, menu);

        this.navigateDoctorsButton = menu.findItem(R.id.action_navigate_doctors);
        this.physicianListButton = menu.findItem(R.id.physiciansList);
        this.physicianMapButton = menu.findItem(R.id.physiciansMap);
        this.filterPhysicianButton = menu.findItem(R.id.action_filter);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        //  This is to manage opening from the MD topic. It will need to show doctors nav item if there's is a doctors list.
        //  This branch is to show options for the physicians page.
        if (this.mViewPager != null && this.mViewPager.getCurrentItem() == this.mPagerAdapter.getPhysicianPageIndex()) {
            this.filterPhysicianButton.setVisible(true);
            this.navigateDoctorsButton.setVisible(showNavigateDoctorsOption());

            boolean hasResults = this.mPagerAdapter.getFindPhysiciansFragment().hasResults();
            boolean isListVisible = this.mPagerAdapter.getFindPhysiciansFragment().isViewingListFrag();

            this.physicianListButton.setVisible(hasResults && !isListVisible);
            this.physicianMapButton.setVisible(hasResults && isListVisible);
        }
        // Options for all other pages.
        else {
            // All other pages hide the four physician items; share and print are not touched here.
            this.navigateDoctorsButton.setVisible(false);
            this.physicianMapButton.setVisible(false);
            this.physicianListButton.setVisible(false);
            this.filterPhysicianButton.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private boolean showNavigateDoctorsOption()
    {
        // A consultation without a profile ID counts as the MD topic. For it the option needs
        // ProfileManager's doctors fetched and non-empty; otherwise the flag set by
        // checkSecondarySavedDoctors decides.
        boolean isMDTopic = this.mConsultation != null && TextUtils.isEmpty(this.mConsultation.profileID);
        return isMDTopic ? (ProfileManager.getInstance().doctorsState == ProfileManager.DoctorsState.FETCHED && ProfileManager.getInstance().doctors != null && !ProfileManager.getInstance().doctors.isEmpty()) : this.mShouldShowSecondaryDoctorNavigationOption;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request that returns RESULT_OK with an "id" extra is treated as a Brightcove video
        // ID. The configuration is fetched first because the metadata request takes it as an
        // argument.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();

            if (null != bundle && bundle.containsKey("id")) {
                final String brightcoveId = bundle.getString("id");
                SyriraClient.getSharedInstance()
                    .<ResponseResult>getAskMDConfiguration(new ServiceClientCompletion<ResponseResult>()
                    {
                        @Override
                        public void onCompletion(ServiceResultStatus status, int resultCode, ResponseResult resultValue)
                        {
                            if (status == ServiceResultStatus.SUCCESS) {
                                AskMDConfiguration config = (AskMDConfiguration) resultValue.parameters.get("config");
                                BrightcoveClient.getSharedInstance()
                                    .<ResponseResult>getVideoMetadata(brightcoveId, config, new ServiceClientCompletion<ResponseResult>() {
                                        @Override
                                        public void onCompletion(ServiceResultStatus status, int resultCode, ResponseResult resultValue)
                                        {
                                            // Only a successful, non-empty metadata reply copies
                                            // the still and thumbnail URLs into the asset,
                                            // refreshes the note card and caches the asset under
                                            // the summary's user document ID. A failure at either
                                            // request leaves everything unchanged with no message.
                                            if (status == ServiceResultStatus.SUCCESS && !resultValue.parameters.isEmpty()) {
                                                mConsultation.asset.generalBitmapUrl = resultValue.parameters.get("videoStillUrl").toString();
                                                mConsultation.asset.thumbnailUrl = resultValue.parameters.get("thumbnailURL").toString();
                                                mPagerAdapter.getForYourVisitFragment().initializeNoteCard();
                                                ConsultationManager.assetCache.put(mConsultation.consultSummary.userDocID, mConsultation.asset);
                                            }
                                        }
                                    }
                                );
                            }
                        }
                    });
            }
        }
    }

    private void print()
    {
        // Offline goes straight to the no-connection error. Online shows progress, and the
        // completion hides it before checking the result.
        if (NetworkManager.instance.isOnline()) {
            showProgress();
            ConsultationManager.consultManagerInstance.getPrintableConsultation(this.mConsultation, new ServiceClientCompletion<ResponseResult>() {
                public void onCompletion(ServiceResultStatus status, int resultCode, ResponseResult resultValue)
                {
                    hideProgress();

                    // PrintDialogActivity opens only on success with non-null parameters and a
                    // non-null pdf on the consultation; every other outcome falls through to the
                    // unknown-error dialog.
                    if (status == ServiceResultStatus.SUCCESS) {
                        if (resultValue != null && resultValue.parameters != null) {
                            if(mConsultation.pdf != null)
                            {
                                Intent intent = new Intent(ConsultationDetailsActivity.this, PrintDialogActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                    }

                    handleUnknownPrintError();
                }
            }, this);
        } else {
            handleNoConnectionPrintError();
        }
    }

    private void handlePrintError(String errorMessage)
    {
        // The positive button retries print(), which can come back to this dialog again; the
        // negative button finishes the whole activity, not just the dialog.
        ErrorDialogHelper.handleError(errorMessage, this, new ErrorDialogHelper.ButtonClickListener() {
            public void positiveButtonClicked(DialogInterface dialog, int which)
            {
                print();
            }

            public void negativeButtonClicked(DialogInterface dialog, int which)
            {
                ConsultationDetailsActivity.this.finish();
            }
        });
    }

    private void handleNoConnectionPrintError()
    {
        this.handlePrintError(getString(R.string.no_connection_message));
    }

    private void handleUnknownPrintError()
    {
        this.handlePrintError(getString(R.string.unknown_error_message));
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The helper's in-progress flag is cleared first, whatever the outcome.
        PermissionHelper.isRequestingPermissions = false;

        if(grantResults.length > 0)
        {
            // Verify that requestCode is within range before using it as an index
            if(requestCode < PermissionHelper.permissionCallbackId.values().length)
            {
                // We are requesting call permission from FindPhysiciansListFragment
                PermissionHelper.permissionCallbackId reqId = PermissionHelper.permissionCallbackId.values()[requestCode];
                switch (reqId)
                {
                    case REQUEST_CALL_PHONE:
                        // A grant opens the call dialog for the physician stored in
                        // FindPhysiciansListFragment's static fields, and a denial clears those
                        // fields. Both paths return without calling the base class.
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        {
                            showCallDialog(FindPhysiciansListFragment._physicianToCall, FindPhysiciansListFragment._physicianToCallName);
                        }
                        else
                        {
                            FindPhysiciansListFragment._physicianToCall = null;
                            FindPhysiciansListFragment._physicianToCallName = null;
                        }
                        return;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showCallDialog(final Physician physician, final String physicianFullName)
    {
        // The dialog is created first and its buttons are attached afterwards, both sharing one
        // listener that switches on which button was pressed.
        final AlertDialog verifyCallDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_confirmation, physicianFullName))
                .create();

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // If permission was granted, track the event and then make the call.
                        Hashtable<String,Object> contextData = new Hashtable<String,Object>();
                        // The physician's name and clinic are tracked before dialing, so the event
                        // is recorded even if the call fails to start.
                        contextData.put("md.callname", physician.getFullName());
                        contextData.put("md.callorg", physician.clinic);
                        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.PHYSICIANS_NEARBY_PHONE_ICON, contextData);
                        // ACTION_CALL places the call directly, which needs the call permission;
                        // any SecurityException from starting it is caught and ignored, so the
                        // user gets no feedback in that case.
                        Intent call = new Intent(Intent.ACTION_CALL);
                        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        call.setData(Uri.parse("tel:" + physician.phoneNumber));
                        try {
                            startActivity(call);
                        } catch (SecurityException ex) {
                            // We already have permission, but can catch it hear it anyway.
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel only closes the dialog; the static physician fields set by the
                        // list fragment are left as they are.
                        dialog.cancel();
                        break;
                }
            }
        };
        verifyCallDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", buttonListener);
        verifyCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", buttonListener);
        verifyCallDialog.show();
    }

    /**
     * SELECTED_TAB_KEY carries these ordinals, so reordering the constants changes which tab an
     * incoming int selects.
     */
    enum ConsultDetailsTab
    {
        RESULTS, QUICK_GUIDE, PHYSICIANS, FOR_YOUR_VISIT
    }
    // endregion


    @Override
    public void onAddFlag() {
        // The visit fragment may not exist yet, so the flag event is dropped when the adapter
        // returns null.
        ForYourVisitFragment tab = mPagerAdapter.getForYourVisitFragment();
        if(tab != null) {
            tab.resultWasFlagged();
        }
    }

    @Override
    public void onRemoveFlag() {
        // Mirrors onAddFlag with the same null guard, telling the visit fragment that a flag was
        // removed.
        ForYourVisitFragment tab = mPagerAdapter.getForYourVisitFragment();
        if(tab != null) {
            tab.resultFlagWasRemoved();
        }
    }
}
