/*
 * Shows a list of physicians headed by a filter summary row and an ad slot, and turns ad events
 * into sponsored results or opened links. The parent calls updateFilterAndPhysicians, which stores
 * the filter, refreshes the header text, fills the adapter and loads two publisher ad views. When
 * the sponsor ad sends a "partner" event, the sponsored physicians for that partner are fetched
 * and merged into the adapter. When the banner ad sends an app event, its URL has profile
 * placeholders filled in. If profile data is missing, the URL is parked in
 * AdditionalInformationActivity.PENDING_AD_URL and that activity is launched; onResume replays the
 * parked URL. Both ad views are paused, resumed and destroyed along with the fragment.
 */
package com.syrira.askmd.activities.consultation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.activities.physicians.PhysicianFilterActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.AdUrlRequirements;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.fonts.FontSpan;
import com.syrira.askmd.services.fonts.FontStyle;
import com.syrira.askmd.services.fonts.FontWeight;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.AdHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Needed because the filter header is inflated with a null parent; its layout params are then set
 * by hand.
 */
@SuppressLint("InflateParams")
public class FindPhysiciansListFragment extends BaseFragment {

    // region Constants

    private static final String USER_DOC_ID_REQUEST = "[userdocID]";
    /**
     * Placeholder tokens that handleAdUrlForRequiredInfo looks for in ad URLs. Each is swapped
     * with String.replace, so every occurrence of a token is filled.
     */
    private static final String ACCESS_TOKEN_REQUEST = "[token]";
    private static final String DATE_OF_BIRTH_REQUEST = "[dob]";
    private static final String GENDER_REQUEST = "[gender]";
    private static final String POSTAL_CODE_REQUEST = "[zip]";

    // endregion

    // region Fields

    public static Physician _physicianToCall;
    public static String _physicianToCallName;

    /**
     * Set only by updateFilterAndPhysicians. While it is null, a sponsor "partner" event updates
     * the adapter's partner but starts no fetch.
     */
    private PhysicianFilter mFilter;
    private PublisherAdView mSponsorAdView;
    private PublisherAdView mBannerAdView;
    /**
     * Second list header; it stays empty until the banner ad finishes loading and is placed inside
     * it.
     */
    private LinearLayout mAdContainerHeaderView;
    private ListView mPhysicianListView;
    private View mEmptyMessageView;
    private View mFilterButtonHeaderView;
    private TextView mLocationTitle;
    private TextView mDoctorNameSummary;
    private TextView mSpecialtiesSummary;
    private TextView mInsuranceSummary;

    /**
     * Read from the ConsultationManager singleton when the view is created. When it is null, the
     * doctor-name row is shown, the topic id is null, and tapping the filter header finishes the
     * activity.
     */
    private Consultation mConsultation;
    private String mProfileId;
    private FindPhysiciansListAdapter mListAdapter;
    /**
     * Kept as a field so onResume can pass a parked ad URL back through the same handler.
     */
    private AdEventListener adEventListener = null;

    // endregion

    // region Fragment Overrides

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View parentView = inflater.inflate(R.layout.consultation_results_findphysicians_list_fragment, container, false);

        // retrieve data from the manager for fallback
        this.mConsultation = ConsultationManager.consultManagerInstance.consultation;

        // attempt to retrieve profile ID
        Bundle bundle = getArguments();

        // Fragment arguments take priority. If arguments exist but have no "profileId" key,
        // mProfileId ends up null even when a consultation is available.
        if (bundle != null) {

            this.mProfileId = bundle.getString("profileId");

        } else if (mConsultation != null) {

            this.mProfileId = mConsultation.profileID;
        }

        // attempt to retrieve activity
        final Activity activity = getActivity();

        // initialize filter button
        this.mFilterButtonHeaderView = inflater.inflate(R.layout.consultation_details_findphysician_list_filter_item, null);
        this.mLocationTitle = (TextView) this.mFilterButtonHeaderView.findViewById(R.id.location_title);
        this.mDoctorNameSummary = (TextView) this.mFilterButtonHeaderView.findViewById(R.id.doctor_name_summary);
        this.mSpecialtiesSummary = (TextView) this.mFilterButtonHeaderView.findViewById(R.id.specialties_summary);
        this.mInsuranceSummary = (TextView) this.mFilterButtonHeaderView.findViewById(R.id.insurance_summary);
        // The header was inflated without a parent, so it has no layout params. A view added to a
        // ListView needs AbsListView.LayoutParams.
        this.mFilterButtonHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The container is passed only so the XML layout attributes resolve; the params are then
        // replaced with list-compatible ones.
        this.mAdContainerHeaderView = (LinearLayout) inflater.inflate(R.layout.consultation_details_ad_item, container, false);

        this.mAdContainerHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // initialize list view
        this.mPhysicianListView = (ListView) parentView.findViewById(R.id.physiciansList);
        // The filter summary comes first and the ad slot second. Both are added before setAdapter,
        // which older Android versions require for header views.
        this.mPhysicianListView.addHeaderView(this.mFilterButtonHeaderView);
        this.mPhysicianListView.addHeaderView(this.mAdContainerHeaderView);
        this.mListAdapter = new FindPhysiciansListAdapter(activity, this.mProfileId);
        this.mPhysicianListView.setAdapter(this.mListAdapter);
        this.mEmptyMessageView = parentView.findViewById(R.id.empty_message_view);
        this.mBannerAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.PHYSICIAN_BANNER, activity);
        this.mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing first keeps a reload from adding the banner twice. Adding a view that
                // already has a parent throws IllegalStateException.
                mAdContainerHeaderView.removeAllViews();
                mAdContainerHeaderView.addView(mBannerAdView);
            }
        });


        // Any banner app event other than "loaded" is treated as a URL to open.
        this.adEventListener = new AdEventListener(this);
        this.mBannerAdView.setAppEventListener(this.adEventListener);

        //INITIALISE SPONSORED PHYSICIANS LISTENER
        this.mSponsorAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.PHYSICIAN, activity);
        // The sponsor ad does not appear on screen. Its "partner" app event carries the partner id
        // used to request sponsored physicians.
        this.mSponsorAdView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(final String name, final String partnerId) {
                if ("partner".equalsIgnoreCase(name)) {
                    // The event can arrive after the fragment is detached; in that case it is
                    // ignored.
                    if (getActivity() != null) {

                        // update fragment and list adapter
                        mListAdapter.setPartner(partnerId);

                        //INITIALISE LISTENER
                        final ServiceClientCompletion<ResponseResult> physiciansJSONTaskListener =
                                new ServiceClientCompletion<ResponseResult>() {
                                    @Override
                                    public void onCompletion(final ServiceResultStatus resultStatus, final int statusCode, final ResponseResult responseResult) {
                                        // The first ArrayList found among the result's parameter
                                        // values is taken as the sponsored list. The cast is
                                        // unchecked, so the elements are assumed to be Physician
                                        // objects.
                                        if (mListAdapter != null && resultStatus == ServiceResultStatus.SUCCESS) {
                                            if (!responseResult.parameters.isEmpty()) {
                                                for (Object object : responseResult.parameters.values()) {
                                                    if (object instanceof ArrayList<?>) {
                                                        ArrayList<Physician> physicianList = (ArrayList<Physician>) object;

                                                        mListAdapter.setSponsoredPhysicians(physicianList);
                                                        mListAdapter.notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                };

                        // Specialties come from the filter. If the filter has none, the
                        // consultation's specialties are used instead, so the sponsored query
                        // stays on the consult's topic.
                        List<Specialty> specialties = new ArrayList<Specialty>();
                        if (mFilter != null) {
                            specialties.addAll(mFilter.getSpecialties());

                            // if none present, query by consult
                            if (specialties.isEmpty() && mConsultation != null) {
                                specialties.addAll(mConsultation.specialties);
                            }

                            Location location = mFilter.getLocation();
                            // Longitude comes before latitude in this call. The topic id is null
                            // when there is no consultation.
                            SyriraClient.getSharedInstance().getPhysiciansWithLongitudeLatitudeTopicIDSponsorsAndSpecialties(location.getLongitude(),
                                    location.getLatitude(), mConsultation != null ? mConsultation.topic.topicId : null,
                                    partnerId, specialties, physiciansJSONTaskListener);
                        }
                    }
                }
            }
        });

        return parentView;
    }

    //  endregion

    // region Find Physician List Methods

    public void updateFilterAndPhysicians(final PhysicianFilter filter, final List<Physician> physicians) {
        // attempt to retrieve activity
        final Activity activity = getActivity();

        // Does nothing while the fragment is detached, so a result delivered at that point is
        // dropped entirely.
        if (activity != null) {
            // update fragment & list adapter
            this.mFilter = filter;
            this.updateFilterHeaderView(filter);
            this.mListAdapter.setSpecialties(filter != null ? filter.getSpecialties() : null);
            this.mListAdapter.setLocation(filter != null ? filter.getLocation() : null);
            this.mListAdapter.setPhysicians(physicians);
            // Sponsored entries from the previous filter are cleared here. They come back only
            // when the newly loaded sponsor ad sends its "partner" event.
            this.mListAdapter.setSponsoredPhysicians(new ArrayList<Physician>());
            this.mListAdapter.notifyDataSetChanged();

            // update empty view visibility
            if (physicians.isEmpty()) {
                // Hiding the list also hides its headers, so the filter summary is not visible
                // when there are no results. The physicians list must not be null.
                this.mPhysicianListView.setVisibility(View.GONE);
                this.mEmptyMessageView.setVisibility(View.VISIBLE);

            } else {
                this.mPhysicianListView.setVisibility(View.VISIBLE);
                this.mEmptyMessageView.setVisibility(View.GONE);
            }

            // get the topic Id and location
            String topicId = this.mConsultation != null ? this.mConsultation.topic.topicId : null;
            Location location = filter != null ? filter.getLocation() : null;

            // load the DFP ad view
            if (location != null) {
                // Both ads are requested only when a location is known, and both use the same
                // topic and location. Loading the sponsor ad is what can later trigger the partner
                // fetch.
                mSponsorAdView.loadAd(AdHelper.createRequestForId(topicId, activity, location));
                mBannerAdView.loadAd(AdHelper.createRequestForId(topicId, activity, location));
            }
        }
    }

    /**
     * Builds three header rows: location, an optional doctor name, specialties, and insurance.
     * Each value is styled with a light grey font span after a plain label.
     */
    private void updateFilterHeaderView(final PhysicianFilter filter) {
        // attempt to retrieve activity
        final Activity activity = getActivity();

        if (activity != null) {
            int greyColor = ContextCompat.getColor(activity, R.color.grey_20);
            final FontSpan initialFontSpan = new FontSpan(R.array.ProximaNova, FontStyle.NORMAL, FontWeight.LIGHT, null, greyColor);

            // build location title
            City city = filter != null ? filter.getCity() : null;
            // Without a city the title reads: Here are "Nearby" doctors that can help you:. With a
            // city, the address_city_state resource formats the name and state.
            final String locationName = city != null ? getString(R.string.address_city_state, city.getName(), city.getState()) : "Nearby";
            SpannableString locationTitle = new SpannableString(locationName);
            FontSpan locationFontSpan = new FontSpan(R.array.ProximaNova, FontStyle.NORMAL, FontWeight.SEMIBOLD);
            locationTitle.setSpan(locationFontSpan, 0, locationTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.mLocationTitle.setText( TextUtils.concat("Here are \"", locationTitle, "\" doctors that can help you:"));

            // The doctor-name row appears only for a standalone search without a consultation. An
            // empty or null name is shown as "All".
            if (this.mConsultation == null) {
                // build doctor name summary
                String doctorName = filter != null ? filter.getPhysicianName() : null;

                if (TextUtils.isEmpty(doctorName)) {
                    doctorName = "All";
                }

                SpannableString doctorNameTitle = new SpannableString(doctorName);
                doctorNameTitle.setSpan(initialFontSpan, 0, doctorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.mDoctorNameSummary.setText(TextUtils.concat("Doctor Name: ", doctorNameTitle));
                this.mDoctorNameSummary.setVisibility(View.VISIBLE);

            } else {
                this.mDoctorNameSummary.setVisibility(View.GONE);
            }

            // build specialties summary
            List<Specialty> selectedSpecialtiesList = new ArrayList<Specialty>();

            // Filter specialties win, and the consultation's are the fallback. For example, with
            // an empty filter and consult specialties "cardiology" and "internal medicine",
            // WordUtils.capitalize plus join yields "Cardiology, Internal Medicine".
            if (filter != null && !filter.getSpecialties().isEmpty()) {
                selectedSpecialtiesList.addAll(filter.getSpecialties());

            } else if (this.mConsultation != null && this.mConsultation.specialties != null) {
                selectedSpecialtiesList.addAll(this.mConsultation.specialties);
            }

            String selectedSpecialtiesTitle;

            if (!selectedSpecialtiesList.isEmpty()) {
                List<String> capitalizedSpecialtiesList = new ArrayList<String>(selectedSpecialtiesList.size());

                for (Specialty specialty : selectedSpecialtiesList) {
                    capitalizedSpecialtiesList.add(WordUtils.capitalize(specialty.getName()));
                }

                selectedSpecialtiesTitle = TextUtils.join(", ", capitalizedSpecialtiesList);

            } else {
                selectedSpecialtiesTitle = "All";
            }

            SpannableString specialties = new SpannableString(selectedSpecialtiesTitle);
            specialties.setSpan(initialFontSpan, 0, selectedSpecialtiesTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.mSpecialtiesSummary.setText(TextUtils.concat("Specialties: ", specialties));

            // build insurance summary
            InsurancePlanAndCarrier insuranceCarrierPlan = filter != null ? filter.getInsurancePlanAndCarrier() : null;
            String insuranceCarrierPlanTitle;

            if (insuranceCarrierPlan != null) {
                // Carrier and plan names are formatted through the insurance_carrier_plan
                // resource. With no plan, "None" is shown.
                insuranceCarrierPlanTitle = getString(R.string.insurance_carrier_plan, insuranceCarrierPlan.getCarrierName(), insuranceCarrierPlan.getPlanName());

            } else {
                insuranceCarrierPlanTitle = "None";
            }

            SpannableString insurance = new SpannableString(insuranceCarrierPlanTitle);
            insurance.setSpan(initialFontSpan, 0, insurance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mInsuranceSummary.setText(TextUtils.concat("Insurance: ", insurance));

            // set the on click listener
            this.mFilterButtonHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // attempt to retrieve activity
                    Activity activity = getActivity();

                    if (activity != null) {

                        String topicId = mConsultation != null ? mConsultation.topic.topicId : null;

                        // With no consultation topic, there is no filter screen to adjust, so
                        // tapping the header closes the hosting activity instead.
                        if (topicId == null) {
                            activity.finish();
                        } else {
                            // launch physician filter for adjusting
                            Intent intent = new Intent(activity, PhysicianFilterActivity.class);
                            intent.putExtra("PHYSICIAN_FILTER", filter);
                            // The listener is replaced on every update, so it captures the latest
                            // filter. Starting from the parent fragment delivers the result to
                            // that parent's onActivityResult under UPDATE_FILTER_REQUEST.
                            getParentFragment().startActivityForResult(intent, FindPhysiciansFragment.UPDATE_FILTER_REQUEST);
                        }
                    }
                }
            });
        }
    }

    // endregion

    // region App Event Listener

    final class AdEventListener implements AppEventListener {
        /**
         * Used to reach the private URL handler on the fragment that created this listener.
         */
        FindPhysiciansListFragment _fragment = null;

        AdEventListener(final FindPhysiciansListFragment fragment) {
            this._fragment = fragment;
        }

        @Override
        public void onAppEvent(final String name, final String info) {
            // A "loaded" event carries no URL and is ignored. For any other event name, info is
            // handled as a URL.
            if ("loaded".equalsIgnoreCase(name)) {
                return;
            }
            // Returns null when info is null, when another URL is already parked, or when the user
            // must first supply profile data.
            String urlAd = this._fragment.handleAdUrlForRequiredInfo(info);
            // nothing to open yet, e.g. while additional info is being requested
            if (urlAd == null) {
                return;
            }
            Intent intent;
            // Chooses where to open the URL. "tel:" URLs open the dialer; URLs containing
            // "urloutsideapp" open an external ACTION_VIEW handler; all others open in
            // DisplayAdActivity under the "url" extra.
            if (urlAd.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlAd));
            } else if (urlAd.contains("urloutsideapp")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAd));
            } else {
                // getActivity here is the enclosing fragment's method, because this is a
                // non-static inner class.
                intent = new Intent(getActivity(), DisplayAdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", urlAd);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }


    // endregion

    // region Fragment Overrides


    @Override
    public void onResume() {
        super.onResume();
        // this is to resume an ad interaction
        if (AdditionalInformationActivity.PENDING_AD_URL != null) {
            String url = AdditionalInformationActivity.PENDING_AD_URL;
            AdditionalInformationActivity.PENDING_AD_URL = null;
            this.adEventListener.onAppEvent("url", url);
        }

        // show the activity's Overflow
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            activity.showOverflow(true);
        }

        // resume the DFP ad view
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }

        if (mSponsorAdView != null) {
            mSponsorAdView.resume();
        }
    }


    @Override
    public void onPause() {
        // pause the DFP ad view
        if (mBannerAdView != null) {
            // Ads are paused before the superclass call, matching the reverse of the order used in
            // onResume.
            mBannerAdView.pause();
        }

        if (mSponsorAdView != null) {
            mSponsorAdView.pause();
        }

        super.onPause();
    }


    @Override
    public void onDestroy() {
        // destroy the DFP ad view
        if (mBannerAdView != null) {
            // Each ad view is destroyed so it releases its resources; null checks cover a destroy
            // that runs without onCreateView having run.
            mBannerAdView.destroy();
        }

        if (mSponsorAdView != null) {
            mSponsorAdView.destroy();
        }

        super.onDestroy();
    }

    //endregion

    // region Private Methods
    private String handleAdUrlForRequiredInfo(String url) {
        // Only one URL may be parked at a time. While PENDING_AD_URL is set, any new URL is
        // dropped and null is returned.
        if (url != null && (AdditionalInformationActivity.PENDING_AD_URL == null)) {
            // The raw URL is parked before any substitution, so a later replay repeats the full
            // process with the updated profile.
            AdditionalInformationActivity.PENDING_AD_URL = url;
            // Ad payloads can carry HTML-escaped ampersands, which are turned back into plain
            // query separators here.
            url = url.replace("&amp;", "&");

            // now see what we need to examine
            long requirements = AdUrlRequirements.NO_REQ;
            // The profile is dereferenced without a null check, so a loaded profile is expected
            // here.
            final Profile profile = ProfileManager.getInstance().profile;
            if (url.contains(POSTAL_CODE_REQUEST)) {
                if ((profile.postalCode == null) || profile.postalCode.isEmpty()) {
                    // Missing fields are collected as bit flags. For example, a URL with both
                    // [zip] and [dob], on a profile lacking both, gives POSTAL_CODE_REQ | DOB_REQ.
                    requirements |= AdUrlRequirements.POSTAL_CODE_REQ;
                } else {
                    // otherwise replace the postal code in the url
                    url = url.replace(POSTAL_CODE_REQUEST, profile.postalCode);
                }
            }
            if (url.contains(DATE_OF_BIRTH_REQUEST)) {
                if (profile.dateOfBirth == null) {
                    requirements |= AdUrlRequirements.DOB_REQ;
                } else {
                    // otherwise replace the date of birth in the url
                    String format = "yyyy-MM-dd";
                    // Locale.US keeps the digits ASCII whatever the device locale. The result is a
                    // four-digit year, two-digit month and two-digit day, separated by hyphens.
                    SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
                    String dob = formatter.format(profile.dateOfBirth);
                    url = url.replace(DATE_OF_BIRTH_REQUEST, dob);
                }
            }
            if (url.contains(GENDER_REQUEST)) {
                if (profile.gender == null) {
                    requirements |= AdUrlRequirements.GENDER_REQ;
                } else {
                    // otherwise replace the gender in the url
                    url = url.replace(GENDER_REQUEST, profile.gender.toLowerCase(Locale.US));
                }
            }
            // The access token is inserted only into URLs that SyriraClient.isServiceUrl accepts.
            // Other URLs keep the literal placeholder.
            if (url.contains(ACCESS_TOKEN_REQUEST) && SyriraClient.isServiceUrl(url)) {
                url = url.replace(ACCESS_TOKEN_REQUEST, ProfileManager.getInstance().getToken().accessToken);
            }
            // The user document id needs both a consultation and a service URL; if either is
            // absent, the placeholder stays.
            if (url.contains(USER_DOC_ID_REQUEST) && this.mConsultation != null && SyriraClient.isServiceUrl(url)) {
                String userID = this.mConsultation.consultSummary.userDocID;
                url = url.replace(USER_DOC_ID_REQUEST, userID);
            }

            // When anything is missing, the "reqs" bitmask is passed to
            // AdditionalInformationActivity and null is returned. The substitutions made so far
            // are discarded, and PENDING_AD_URL stays set so onResume can replay the URL.
            if (requirements != AdUrlRequirements.NO_REQ) {
                // some info is missing, ask the user for it
                final Activity activity = getActivity();

                final Bundle params = new Bundle();
                params.putLong("reqs", requirements);
                // launch the additional info view
                Intent intent = new Intent(activity, AdditionalInformationActivity.class);
                intent.putExtras(params);
                activity.startActivity(intent);
                url = null;
            } else {
                // nothing missing, the url can be used right away
                AdditionalInformationActivity.PENDING_AD_URL = null;
            }
        } else {
            // Reached for a null URL or while another URL is parked, so the caller opens nothing.
            url = null;
        }
        return url;
    }

    // endregion
}
