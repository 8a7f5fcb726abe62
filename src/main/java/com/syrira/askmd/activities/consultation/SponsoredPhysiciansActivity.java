/*
 * Shows a list of sponsored physicians for one partner, with a banner ad above it, and turns ad
 * events into navigation. onCreate reads the coupler id, location, partner and specialties from
 * the launching intent, then starts both the ad load and the physician request. The physician list
 * arrives asynchronously and replaces the adapter's contents. When the ad fires an app event,
 * onAppEvent passes its info through handleAdUrlForRequiredInfo, which fills profile placeholders
 * in the URL or, if profile data is missing, opens AdditionalInformationActivity instead. The
 * static AdditionalInformationActivity.PENDING_AD_URL is shared state: while it holds a URL,
 * further ad events are dropped.
 */
package com.syrira.askmd.activities.consultation;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.AdUrlRequirements;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.AdHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SponsoredPhysiciansActivity extends BaseActivity implements AppEventListener {

    /**
     * Placeholders that may appear in an ad URL; handleAdUrlForRequiredInfo swaps each one for the
     * matching profile value or the access token.
     */
    private static final String ACCESS_TOKEN_REQUEST = "[token]";
    private static final String POSTAL_CODE_REQUEST = "[zip]";
    private static final String DATE_OF_BIRTH_REQUEST = "[dob]";
    private static final String GENDER_REQUEST = "[gender]";
    private LinearLayout mAdContainerView;
    private String mCouplerId;
    /**
     * Filled from the intent extra and sent with the physician request; it stays empty when the
     * extra is absent.
     */
    private List<Specialty> mSpecialties = new ArrayList<>();
    private ListView mListView;
    private SponsoredPhysiciansListAdapter mAdapter;
    private String mPartner;
    private Location mLocation;
    private PublisherAdView mBannerAdView;

    @Override
    protected void onStart() {
        super.onStart();
        TrackingHelper.trackCustomAppState("Sponsored Doctors");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsored_physicians_activity);

        Intent intent = getIntent();
        mCouplerId = intent.getStringExtra("couplerId");
        mLocation = intent.getParcelableExtra("location");
        mPartner = intent.getStringExtra("partner");
        ArrayList<Specialty> specialties = intent.getParcelableArrayListExtra("specialties");
        if (specialties != null) {
            mSpecialties.addAll(specialties);
        }

        mListView = (ListView) findViewById(R.id.sponsoredPhysiciansListView);
        // The adapter starts with no physicians and calling enabled, so only its sponsor heading
        // row shows until loadSponsoredPhysicians delivers data.
        mAdapter = new SponsoredPhysiciansListAdapter(this, mPartner, new ArrayList<Physician>(), true);
        mListView.setAdapter(mAdapter);

        // Sponsored Doctors banner ad
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        // Inflated against the content view only to resolve layout params, without attaching it;
        // it joins the list later, once an ad loads.
        mAdContainerView = (LinearLayout) inflater.inflate(R.layout.consultation_details_ad_item, parent, false);
        // A ListView header must carry AbsListView.LayoutParams, so the inflated params are
        // replaced here.
        mAdContainerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        mBannerAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.PHYSICIAN_BANNER, this);
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Each load swaps the container's content for the ad view, and the header count
                // check keeps repeated loads from adding the container more than once.
                mAdContainerView.removeAllViews();
                mAdContainerView.addView(mBannerAdView);
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(mAdContainerView);
                }
            }
        });
        // Routes app events from the ad creative to onAppEvent.
        mBannerAdView.setAppEventListener(this);

        PublisherAdRequest request = AdHelper.createRequestForId(mCouplerId, this, mLocation);
        mBannerAdView.loadAd(request);

        setToolBar(true);
        setActionBarTitle(getString(R.string.title_sponsored_physicians));

        loadSponsoredPhysicians();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view's resources before the activity goes away.
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }
        super.onDestroy();
    }

    private void loadSponsoredPhysicians() {
        // Without a partner no request is made, and the list keeps just its heading row.
        if (!TextUtils.isEmpty(mPartner)) {
            showProgress();

            SyriraClient.getSharedInstance().getPhysiciansWithLongitudeLatitudeTopicIDSponsorsAndSpecialties(mLocation.getLongitude(), mLocation.getLatitude(), mCouplerId, mPartner, mSpecialties, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus status, int statusCode, ResponseResult response) {
                    if (status == ServiceResultStatus.SUCCESS) {
                        // The physician list is taken as the first ArrayList among the response
                        // parameters, whatever its key; if none is found the list is left
                        // unchanged.
                        for (Object value : response.parameters.values()) {
                            if (value instanceof ArrayList<?>) {
                                mAdapter.setPhysicians((ArrayList<Physician>) value);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    // Runs for every status, so the progress indicator is dismissed on failure
                    // too.
                    hideProgress();
                }
            });
        }
    }

    // ##--App event listener:

    @Override
    public void onAppEvent(String name, String info) {
        // A "loaded" event, matched case-insensitively, carries no URL and is ignored.
        if ("loaded".equalsIgnoreCase(name)) {
            return;
        }
        String url = handleAdUrlForRequiredInfo(info);
        // Null means there was no URL, another ad URL is pending, or profile data must be
        // collected first.
        if (url == null) {
            return;
        }

        Intent intent;
        // tel: URLs open the dialer with the number filled in, URLs containing urloutsideapp open
        // in an external viewer, and anything else loads in DisplayAdActivity under the "url"
        // extra.
        if (url.startsWith("tel:")) {
            Uri number = Uri.parse(url);
            intent = new Intent(Intent.ACTION_DIAL, number);
        } else if (url.contains("urloutsideapp")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(this, DisplayAdActivity.class);
            Bundle extras = new Bundle();
            extras.putString("url", url);
            intent.putExtras(extras);
        }

        startActivity(intent);
    }

    /**
     * Returns the ad URL with profile placeholders filled in, or null. The raw URL is stored in
     * PENDING_AD_URL first and is cleared again only when nothing is missing. When the user is
     * sent to AdditionalInformationActivity it stays set, and later calls return null until it is
     * cleared. Example: a URL holding [zip] and [gender], with a known postal code but a null
     * gender, has [zip] replaced and gets GENDER_REQ; the form opens and the method returns null.
     */
    private String handleAdUrlForRequiredInfo(String adUrl) {

        if (adUrl != null && AdditionalInformationActivity.PENDING_AD_URL == null) {
            AdditionalInformationActivity.PENDING_AD_URL = adUrl;
            // Decodes the HTML-escaped ampersand so the result is a usable query string.
            String url = adUrl.replace("&amp;", "&");
            Profile profile = ProfileManager.getInstance().profile;

            // Missing profile info flags: 1 postal code, 2 date of birth, 4 gender
            long reqs = AdUrlRequirements.NO_REQ;

            if (url.contains(POSTAL_CODE_REQUEST)) {
                if (profile.postalCode != null && !profile.postalCode.isEmpty()) {
                    url = url.replace(POSTAL_CODE_REQUEST, profile.postalCode);
                } else {
                    // This is the first flag checked, so it replaces NO_REQ outright; the later
                    // flags are OR'd in.
                    reqs = AdUrlRequirements.POSTAL_CODE_REQ;
                }
            }

            if (url.contains(DATE_OF_BIRTH_REQUEST)) {
                if (profile.dateOfBirth == null) {
                    reqs |= AdUrlRequirements.DOB_REQ;
                } else {
                    // A fixed pattern and the US locale keep the date as yyyy-MM-dd in ASCII
                    // digits, whatever the device locale.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    url = url.replace(DATE_OF_BIRTH_REQUEST, dateFormatter.format(profile.dateOfBirth));
                }
            }

            if (url.contains(GENDER_REQUEST)) {
                if (profile.gender == null) {
                    reqs |= AdUrlRequirements.GENDER_REQ;
                } else {
                    url = url.replace(GENDER_REQUEST, profile.gender.toLowerCase(Locale.US));
                }
            }

            // The access token is put only into URLs that SyriraClient recognises as its own
            // service. This happens even when other data is missing, though the URL is then
            // discarded.
            if (url.contains(ACCESS_TOKEN_REQUEST) && SyriraClient.isServiceUrl(url)) {
                url = url.replace(ACCESS_TOKEN_REQUEST, ProfileManager.getInstance().getToken().accessToken);
            }


            // If any flag is set, the combined flags go to AdditionalInformationActivity under
            // "reqs" and the URL is dropped; otherwise the pending slot is released.
            if (reqs != AdUrlRequirements.NO_REQ) {
                Intent intent = new Intent(this, AdditionalInformationActivity.class);
                Bundle extras = new Bundle();
                extras.putLong("reqs", reqs);
                intent.putExtras(extras);
                startActivity(intent);
                url = null;
            } else {
                AdditionalInformationActivity.PENDING_AD_URL = null;
            }

            return url;
        }
        return null;
    }
}
