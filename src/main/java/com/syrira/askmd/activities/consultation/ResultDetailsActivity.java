/*
 * Shows the detail sections of one consultation result in an expandable list, with an optional
 * emergency header and two banner ads, and offers share, print and info-link actions. onCreate
 * reads the Result and user document ID from extras, builds the list and ad views, and loads both
 * ads once location permission is settled. Ad app events either hide an ad or open a URL whose
 * profile placeholders are filled in. When profile data is missing, the URL is parked in
 * AdditionalInformationActivity.PENDING_AD_URL while that screen asks for the data, and onResume
 * replays it.
 */
package com.syrira.askmd.activities.consultation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.activities.common.WebViewFragment;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.AdUrlRequirements;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultDetailSection;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.AdHelper;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ResultDetailsActivity extends BaseActivity implements
        ResultDetailsListAdapter.ResultDetailsListAdapterDelegate {
    //region Constants
    public static final String USER_DOC_ID_KEY = "userDocID";
    /**
     * Placeholders an ad URL may contain; handleAdUrlForRequiredInfo swaps each one for profile or
     * session data.
     */
    private static final String POSTAL_CODE_REQUEST = "[zip]";
    private static final String DATE_OF_BIRTH_REQUEST = "[dob]";
    private static final String GENDER_REQUEST = "[gender]";
    private static final String ACCESS_TOKEN_REQUEST = "[token]";
    private static final String USER_DOC_ID_REQUEST = "[userdocID]";
    //endregion

    //region Fields
    private ExpandableListView mExpandableListView;
    /**
     * Read from the USER_DOC_ID_KEY extra and substituted for the userdocID placeholder in service
     * URLs.
     */
    private String mUserDocId;
    private PublisherAdView adView;
    private PublisherAdView secondaryAdView;
    /**
     * Set once both ads have been requested, so a later call to locationAvailable does not load
     * them again.
     */
    private boolean mAdLoaded;
    /**
     * Only the top banner's listener is kept, so a replayed pending URL is always handled through
     * it.
     */
    private InternalAppEventListener appEventListener = null;
    //endregion

    //region Lifecycle

    @Override
    protected void onResume() {

        // be sure to call the super class.
        super.onResume();

        // A URL parked while AdditionalInformationActivity collected missing data is cleared
        // first, then replayed as a url event; with the slot empty, handleAdUrlForRequiredInfo
        // substitutes again against the current profile and either opens the URL or asks again.
        if (AdditionalInformationActivity.PENDING_AD_URL != null) {
            String dest = AdditionalInformationActivity.PENDING_AD_URL;
            AdditionalInformationActivity.PENDING_AD_URL = null;
            this.appEventListener.onAppEvent("url", dest);
        }
    }

    //endregion

    //region Private Methods
    private String handleAdUrlForRequiredInfo(String url) {
        // Returns a URL ready to open, or null when url is null, when another URL is already
        // pending, or when profile data is missing and the user has been sent to supply it.
        String actual = null;

        // PENDING_AD_URL acts as a lock here: while it is set, any new ad URL yields null.
        if ((url != null) && (AdditionalInformationActivity.PENDING_AD_URL == null)) {
            // store the pending message and clean it up...
            AdditionalInformationActivity.PENDING_AD_URL = url;
            // The raw URL is parked first; only the working copy has its HTML-escaped ampersands
            // turned back into plain ones.
            actual = url.replace("&amp;", "&");

            // fill in the requested pieces of data, flagging the ones that are missing.
            Profile profile = ProfileManager.getInstance().profile;
            // Each missing field ORs its flag into this bit set. For a URL holding [zip] and
            // [gender], with an empty postal code and a null gender, it ends as POSTAL_CODE_REQ |
            // GENDER_REQ and both placeholders stay in place.
            long requirements = AdUrlRequirements.NO_REQ;
            if (actual.contains(POSTAL_CODE_REQUEST)) {
                if ((profile.postalCode == null)
                        || profile.postalCode.isEmpty()) {
                    requirements |= AdUrlRequirements.POSTAL_CODE_REQ;
                } else {
                    actual = actual.replace(POSTAL_CODE_REQUEST,
                            profile.postalCode);
                }
            }
            if (actual.contains(DATE_OF_BIRTH_REQUEST)) {
                if (profile.dateOfBirth == null) {
                    requirements |= AdUrlRequirements.DOB_REQ;
                } else {
                    // Dates go out as four-digit year, month and day separated by hyphens, with
                    // the US locale so the digits do not vary with device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.US);
                    actual = actual.replace(DATE_OF_BIRTH_REQUEST,
                            dateFormat.format(profile.dateOfBirth));
                }
            }
            if (actual.contains(GENDER_REQUEST)) {
                if (profile.gender == null) {
                    requirements |= AdUrlRequirements.GENDER_REQ;
                } else {
                    actual = actual.replace(GENDER_REQUEST,
                            profile.gender.toLowerCase(Locale.US));
                }
            }
            // The token and user document ID are filled in only for URLs SyriraClient recognises
            // as its service; elsewhere these placeholders stay as written and are never flagged
            // as missing.
            if (actual.contains(ACCESS_TOKEN_REQUEST) && SyriraClient.isServiceUrl(actual)) {
                actual = actual.replace(ACCESS_TOKEN_REQUEST, ProfileManager
                        .getInstance().getToken().accessToken);
            }

            if (actual.contains(USER_DOC_ID_REQUEST) && SyriraClient.isServiceUrl(actual)) {
                actual = actual.replace(USER_DOC_ID_REQUEST, this.mUserDocId);
            }

            // if information is missing, ask the user for it.
            if (requirements != AdUrlRequirements.NO_REQ) {
                Intent intent = new Intent(this,
                        AdditionalInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("reqs", requirements);
                intent.putExtras(bundle);
                this.startActivity(intent);
                actual = null;
            } else {
                AdditionalInformationActivity.PENDING_AD_URL = null;
            }
        }

        return actual;
    }
    //endregion

    //region Protected Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // be sure to call the super class.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consultation_result_activity);
        setToolBar(true);

        // ensure extras exist.
        Bundle extras = getIntent().getExtras();
        // Without extras or without a Result, only the bare layout is shown, and no list listener,
        // ads or adapter are set up.
        if (extras != null) {
            // get result object.
            Parcelable parcelableResult = extras.getParcelable("result");
            Result result = (Result) parcelableResult;
            this.mUserDocId = extras.getString(USER_DOC_ID_KEY);
            if (result == null) {
                return;
            }

            // tweak the title (possibly NULL).
            this.setActionBarTitle(result.title);
            mExpandableListView = (ExpandableListView) this
                    .findViewById(R.id.causeDetailsList);


            // Each expanded section is logged with the result and section titles; groupPosition
            // indexes result.sections.
            mExpandableListView
                    .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            ResultDetailSection resultDetailSection = result.sections
                                    .get(groupPosition);
                            TrackingHelper.trackCustomAppState(String.format(
                                    "Causes: %s: %s", result.title,
                                    resultDetailSection.title));
                        }
                    });

            // if this is an emergency, add the header.
            if (result.emergency) {
                // Header views appear in the order they are added, so the emergency banner sits
                // above the top ad.
                LayoutInflater inflater = this.getLayoutInflater();
                View fragment = inflater.inflate(
                        R.layout.consultation_results_emergency_fragment_wrapper,
                        null);
                mExpandableListView.addHeaderView(fragment);
            }

            // insert the ad...
            LayoutInflater inflater = getLayoutInflater();
            // Each ad gets its own wrapper layout and listeners; the PublisherAdView goes into its
            // wrapper only once it loads.
            LinearLayout bannerAdView = (LinearLayout) inflater.inflate(R.layout.consultation_details_ad_item, null);
            this.adView = AdHelper.createAdViewForAdType(AdHelper.AdType.RESULT_DETAIL_BANNER, this);
            InternalAdListener adListener = new InternalAdListener(bannerAdView, adView);
            this.adView.setAdListener(adListener);
            this.appEventListener = new InternalAppEventListener(bannerAdView, adListener, this);
            this.adView.setAppEventListener(this.appEventListener);
            mExpandableListView.addHeaderView(bannerAdView);


            // The second ad uses the same banner type and sits in a footer below the sections.
            LinearLayout secondaryAdView = (LinearLayout) inflater.inflate(R.layout.consultation_details_ad_item, null);
            this.secondaryAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.RESULT_DETAIL_BANNER, this);
            adListener = new InternalAdListener(secondaryAdView, this.secondaryAdView);
            this.secondaryAdView.setAdListener(adListener);
            this.secondaryAdView.setAppEventListener(new InternalAppEventListener(secondaryAdView, adListener, this));
            mExpandableListView.addFooterView(secondaryAdView);

            // If the helper returns true, the ads load now; otherwise they load from
            // onRequestPermissionsResult.
            if (PermissionHelper.getPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION, PermissionHelper.permissionCallbackId.REQUEST_LOCATION, getString(R.string.location_permission_rationale))) {
                locationAvailable();
            }

            // prepare and bind the adapter.
            ResultDetailsListAdapter adapter = new ResultDetailsListAdapter(
                    this, result, this);
            mExpandableListView.setAdapter(adapter);
            // The first section opens straight away, animated only for non-emergency results.
            mExpandableListView.expandGroup(0, !result.emergency);
        }
    }
    //endregion

    //region Overridden Methods

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share opens ShareConsultationActivity and print runs print, each after logging its
        // tracking state and event.
        switch (item.getItemId()) {
            case android.R.id.home: {
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            case R.id.action_share: {
                TrackingHelper.trackCustomAppState("Share");
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.SHARE_EMAIL);
                Intent shareIntent = new Intent(this, ShareConsultationActivity.class);
                startActivity(shareIntent);
                return true;
            }
            case R.id.action_print: {
                TrackingHelper.trackCustomAppState("Print");
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.SHARE_PRINT);
                print();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.consultation_results_menu, menu);
        // The results menu is inflated whole, and its filter item is then hidden on this screen.
        MenuItem shareItem = menu.findItem(R.id.action_filter);
        shareItem.setVisible(false);

        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time focus changes the list has been laid out, so the group indicator is placed
        // in the rightmost 50 pixels; from API 18 the relative variant is used, so the bounds
        // follow layout direction.
        if (Build.VERSION.SDK_INT < 18) {
            mExpandableListView.setIndicatorBounds(
                    mExpandableListView.getRight() - 50,
                    mExpandableListView.getWidth());
        } else {
            mExpandableListView.setIndicatorBoundsRelative(
                    mExpandableListView.getRight() - 50,
                    mExpandableListView.getWidth());
        }
    }

    @Override
    public void didClickLinkButton(String linkID) {
        TrackingHelper
                .trackCustomEvents(TrackingHelper.CustomEvent.CAUSES_SYMPTOMS_INFO_ICON);
        // Progress is hidden in the callback, which swaps the list container for a WebViewFragment
        // on the fetched URL; adding to the back stack lets Back return to the result details.
        this.showProgress();
        QuestionnaireManager.instance.getInfoLinkWithLinkID(linkID,
                new Action<String>() {
                    @Override
                    public void callback(String url) {
                        ResultDetailsActivity.this.hideProgress();

                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        webViewFragment.setArguments(args);
                        FragmentTransaction transaction = ResultDetailsActivity.this
                                .getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.causeDetailsContainer,
                                webViewFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
    }
    //endregion

    //region Private methods
    private void print() {
        // Printing needs a connection. A successful reply still counts as a failure unless the
        // shared consultation then has a pdf, and only then does PrintDialogActivity open.
        if (NetworkManager.instance.isOnline()) {
            this.showProgress();
            final Consultation consultation = ConsultationManager.consultManagerInstance.consultation;
            ConsultationManager.consultManagerInstance.getPrintableConsultation(consultation, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus status, int statusCode, ResponseResult value) {
                    ResultDetailsActivity.this.hideProgress();
                    if ((status == ServiceResultStatus.SUCCESS) && (value != null) && (value.parameters != null)) {
                        if (consultation.pdf != null) {
                            Intent intent = new Intent(ResultDetailsActivity.this, PrintDialogActivity.class);
                            ResultDetailsActivity.this.startActivity(intent);
                        } else {
                            handleUnknownPrintError();
                        }
                    } else {
                        handleUnknownPrintError();
                    }
                }
            }, this);
        } else {
            handleNoConnectionPrintError();
        }
    }

    /**
     * Retry reruns print, so the dialog repeats until printing succeeds or the user picks the
     * negative button, which closes this activity.
     */
    private void handlePrintError(String errorMessage) {
        // raise error dialog
        ErrorDialogHelper.handleError(errorMessage, this, new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int id) {
                ResultDetailsActivity.this.print();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int id) {
                ResultDetailsActivity.this.finish();
            }
        });

    }

    private void handleNoConnectionPrintError() {
        handlePrintError(this.getString(R.string.no_connection_message));
    }

    private void handleUnknownPrintError() {
        handlePrintError(this.getString(R.string.unknown_error_message));
    }
    //endregion

    //region Override
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Clears the helper's in-progress flag for any request code; for the location request the
        // ads load whatever grantResults holds, using whatever LocationProvider returns.
        PermissionHelper.isRequestingPermissions = false;
        if (requestCode == PermissionHelper.permissionCallbackId.REQUEST_LOCATION.ordinal()) {
            locationAvailable();
        }
    }

    private void locationAvailable() {
        if (!mAdLoaded) {
            // Both requests use the topic ID of the shared consultation and the same last known
            // location, so the consultation and its topic must be set before this runs.
            String topicId = ConsultationManager.consultManagerInstance.consultation.topic.topicId;
            Location loc = LocationProvider.getLastLocation();
            adView.loadAd(AdHelper.createRequestForId(topicId, this, loc));
            secondaryAdView.loadAd(AdHelper.createRequestForId(topicId, this, loc, true));
            mAdLoaded = true;
        }
    }
    //endregion

    //region InternalAdListener
    private final class InternalAdListener extends AdListener {
        //region Fields
        private LinearLayout mAdContainer = null;
        private PublisherAdView mAdView = null;
        /**
         * Cleared by the app-event listener when an ad asks to be ignored, so the next onAdLoaded
         * leaves the container empty.
         */
        boolean mShowAd = true;
        //endregion

        //region Constructor
        InternalAdListener(LinearLayout container, PublisherAdView view) {
            mAdContainer = container;
            mAdView = view;
        }
        //endregion

        //region Events
        @Override
        public void onAdLoaded() {
            if (mShowAd) {
                // removeAllViews also detaches mAdView after an earlier load, so adding it again
                // does not fail because it already has a parent.
                mAdContainer.removeAllViews();
                mAdContainer.addView(mAdView);
            }
            // An ignored ad hides only itself, so the next ad starts shown.
            mShowAd = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.w("AD_MOBS", "Ad failed to load with error: " + errorCode);
        }
        //endregion
    }

    private final class InternalAppEventListener implements AppEventListener {
        //region Fields
        LinearLayout mAdContainer = null;
        InternalAdListener mAdListener = null;
        ResultDetailsActivity mFragment = null;
        //endregion

        //region Constructor
        InternalAppEventListener(LinearLayout adContainer, InternalAdListener adListener, ResultDetailsActivity fragment) {
            mFragment = fragment;
            mAdContainer = adContainer;
            mAdListener = adListener;
        }
        //endregion

        //region Events
        @Override
        public void onAppEvent(String name, String info) {
            // A "loaded" event that AdHelper says to ignore empties this ad's container and tells
            // onAdLoaded to keep it hidden; any event other than "url" is dropped.
            if ("loaded".equalsIgnoreCase(name) && AdHelper.AdShouldBeIgnored(info)) {
                mAdListener.mShowAd = false;
                mAdContainer.removeAllViews();
            } else {
                // if there is nothing to open then something is wrong...
                if (!"url".equalsIgnoreCase(name)) {
                    return;
                }
                // Null means there is nothing to open yet: there was no URL, another one is
                // pending, or the user was sent to supply missing profile data.
                String url = mFragment.handleAdUrlForRequiredInfo(info);
                if (url == null) {
                    return;
                }

                // if this is a telephone call...
                Intent intent;
                // Precedence is dialer, then outside viewer, then in-app DisplayAdActivity; the
                // urloutsideapp marker is matched anywhere in the URL.
                if (url.startsWith("tel:")) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    // if this is specifically to be opened outside of the application...
                } else if (url.contains("urloutsideapp")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    intent = new Intent(ResultDetailsActivity.this,
                            DisplayAdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        }
        //endregion
    }
    //endregion
}
