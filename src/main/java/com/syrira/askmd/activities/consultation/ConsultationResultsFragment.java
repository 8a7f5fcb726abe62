/*
 * Shows the current consultation's results in a list topped by an ad slot and a title row, and
 * opens a result's details when it is tapped. The view reads the consultation from a shared
 * manager, then connects a location client. Once that client connects and location permission is
 * settled, both ads load once per start, and onStop resets that. Ad app events pass through an
 * inner listener: a "loaded" event can hide the ad, and any other event carries a URL that
 * handleAdUrlForRequiredInfo fills from the profile before opening it. When profile data is
 * missing, the URL is parked in a static field on AdditionalInformationActivity and replayed on
 * the next resume.
 */
package com.syrira.askmd.activities.consultation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.models.AdUrlRequirements;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.utilities.AdHelper;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.hockeyapp.android.ExceptionHandler;

@SuppressLint("InflateParams")
public class ConsultationResultsFragment extends BaseFragment implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Bundle key under which the tapped Result is passed to ResultDetailsActivity.
	 */
	public static final String RESULT_KEY = "result";

	/**
	 * Placeholders that handleAdUrlForRequiredInfo replaces inside ad URLs.
	 */
	private static final String ACCESS_TOKEN_REQUEST = "[token]";
	private static final String USER_DOC_ID_REQUEST = "[userdocID]";
	private static final String POSTAL_CODE_REQUEST = "[zip]";
	private static final String DATE_OF_BIRTH_REQUEST = "[dob]";
	private static final String GENDER_REQUEST = "[gender]";

	/**
	 * Request code handed to startResolutionForResult when the location client fails to connect
	 * but offers a resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private Consultation consultation;

	/**
	 * Rebuilt on every resume; locationAvailable attaches it again after onStop has detached it.
	 */
	private InternalAppEventListener adEventListener = null;
	private PublisherAdView adView;
	private PublisherAdView secondaryAdView;
	private LinearLayout adContainer;
	/**
	 * Makes locationAvailable load the two ads only once between onStop calls, even when both
	 * onConnected and the permission callback reach it.
	 */
	private boolean mAdLoaded;
	private GoogleApiClient googleApiClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.consultation_results_fragment,
				container, false);

		// The consultation comes from the shared manager, so it must be set before this view is
		// created; onViewCreated and every listener dereference it.
		consultation = ConsultationManager.consultManagerInstance.consultation;

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// adView and adContainer are assigned in onViewCreated, which runs before onResume, so
		// they are set by this point.
		InternalAdListener adListener = new InternalAdListener(adContainer,
				adView);
		adView.setAdListener(adListener);
		adEventListener = new InternalAppEventListener(adContainer, adListener,
				this);
		adView.setAppEventListener(adEventListener);

		// A URL parked while the profile lacked data is replayed once. The field is cleared first
		// because handleAdUrlForRequiredInfo only accepts a URL while the field is null.
		if (null != AdditionalInformationActivity.PENDING_AD_URL) {
			String url = AdditionalInformationActivity.PENDING_AD_URL;
			AdditionalInformationActivity.PENDING_AD_URL = null;
			adEventListener.onAppEvent("url", url);
		}
	}

	@Override
	public void onDestroyView() {
		if (googleApiClient != null) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(view.getContext());

		ListView causesAndRecommendationsList = (ListView) view
				.findViewById(R.id.causesAndRecommendationsList);
		causesAndRecommendationsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The ad container header has no item data, and the title header is not
						// selectable, so this check lets only Result rows open details.
						if (parent.getItemAtPosition(position) instanceof Result) {
							Result result = (Result) parent
									.getItemAtPosition(position);
							Intent intent = new Intent(getActivity(),
									ResultDetailsActivity.class);
							Bundle args = new Bundle();
							args.putParcelable(RESULT_KEY, result);
							args.putString("userDocID", consultation.consultSummary.userDocID);
							intent.putExtras(args);
							startActivity(intent);
						}
					}
				});

		// The outcome of this connection arrives in onConnected or onConnectionFailed, and it is
		// what leads to the ads being loaded.
		googleApiClient = new GoogleApiClient.Builder(
				getActivity()).addApi(LocationServices.API)
				.addOnConnectionFailedListener(this)
				.addConnectionCallbacks(this).build();
		googleApiClient.connect();

		// Inflated without a parent; it stays empty until InternalAdListener adds the primary ad
		// view on load.
		adContainer = (LinearLayout) inflater.inflate(
				R.layout.consultation_details_ad_item, null);
		adView = AdHelper.createAdViewForAdType(AdHelper.AdType.CONSULTATION,
				getActivity());
		// The secondary ad view is given to the list adapter, while the primary one lives in the
		// header.
		secondaryAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.CONSULTATION,
				getActivity());

		// Headers are added before setAdapter, which older ListView versions require.
		causesAndRecommendationsList.addHeaderView(adContainer);

		View header = inflater.inflate(
				R.layout.consultation_results_header_list_item, null);
		String titleText;
		// Management topics get their own title even when they have no causes; otherwise an empty
		// causeCategories list selects the no-causes title.
		if (consultation.topic.type == TopicType.MANAGEMENT) {
			titleText = getString(R.string.consultation_management_results_title);
		} else if (consultation.causeCategories.isEmpty()) {
			// No diagnostic results
			titleText = getString(R.string.diagnostic_no_causes_title);
		} else {
			titleText = getString(R.string.consultation_symptoms_results_title);
		}
		TextView header_text = (TextView) header
				.findViewById(R.id.consultationResultsHeader);
		header_text.setText(titleText);
		causesAndRecommendationsList.addHeaderView(header, null, false);
		
		//Try to set up the event listener for adding and removing flags
		OnResultFlagListener f;
		// The host activity may optionally implement OnResultFlagListener; if it does not, the
		// adapter receives null.
		try{
		  f = (OnResultFlagListener) getActivity();
		} catch (ClassCastException e){
			f = null;
		}

		ConsultationResultsListAdapter adapter = new ConsultationResultsListAdapter(
				getActivity(), consultation, secondaryAdView, this, f);
		causesAndRecommendationsList.setAdapter(adapter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults){
		// The flag is cleared for any request code. Any reply to the location request leads to the
		// ad load, because grantResults is not read.
		PermissionHelper.isRequestingPermissions = false;
		if (requestCode == PermissionHelper.permissionCallbackId.REQUEST_LOCATION.ordinal()) {
			locationAvailable();
		}
	}

	/**
	 * Re-attaches the event listener that onStop removed, then loads both ads with the topic id
	 * and the last known location. The secondary request passes an extra true flag.
	 */
	private void locationAvailable(){
		//Ensure that the Coupler listener is set up
		if (adView != null && adEventListener != null
				&& adView.getAppEventListener() != adEventListener) {
			adView.setAppEventListener(adEventListener);
		}

		//Load the ad
		if(!mAdLoaded){
			String couplerId = consultation.topic.topicId;
			Location loc = LocationProvider.getLastLocation();
			adView.loadAd(AdHelper.createRequestForId(couplerId, getActivity(), loc));
			secondaryAdView.loadAd(AdHelper.createRequestForId(couplerId, getActivity(), loc, true)); //load the secondary ad
			mAdLoaded = true;
		}
	}

	@Override
	public void onStop() {
		// Detaching the listener stops app events while the fragment is stopped. Resetting
		// mAdLoaded lets the next connect or permission reply load the ads again.
		adView.setAppEventListener(null);
		mAdLoaded = false;
		super.onStop();
	}

	/**
	 * Returns the URL with its placeholders filled, or null when the URL is null, another URL is
	 * already pending, or profile data is missing. Example: "a?z=[zip]&amp;g=[gender]" with postal
	 * code "12345" and no gender becomes "a?z=12345&g=[gender]" and sets GENDER_REQ. The method
	 * then starts AdditionalInformationActivity, returns null, and leaves the original string
	 * parked.
	 */
	public String handleAdUrlForRequiredInfo(String url) {
		if (null != url && null == AdditionalInformationActivity.PENDING_AD_URL) {
			AdditionalInformationActivity.PENDING_AD_URL = url;

			// The escaped ampersand is decoded before any placeholder is matched.
			url = url.replace("&amp;", "&");

			// Each missing field ORs its flag into this bit set.
			long missingReqs = AdUrlRequirements.NO_REQ;
			ProfileManager pm = ProfileManager.getInstance();
			Profile profile = pm.profile;

			if (url.contains(POSTAL_CODE_REQUEST)) {
				// An empty postal code counts as missing, the same as null.
				if (null != profile.postalCode && !profile.postalCode.isEmpty()) {
					url = url.replace(POSTAL_CODE_REQUEST, profile.postalCode);
				} else {
					// profile needs postal code.
					missingReqs |= AdUrlRequirements.POSTAL_CODE_REQ;
				}
			}
			if (url.contains(DATE_OF_BIRTH_REQUEST)) {
				if (null == profile.dateOfBirth) {
					// profile needs dob.
					missingReqs |= AdUrlRequirements.DOB_REQ;
				} else {
					// The US locale keeps the yyyy-MM-dd output in ASCII digits whatever the
					// device locale is.
					SimpleDateFormat dateFormater = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.US);
					url = url.replace(DATE_OF_BIRTH_REQUEST,
							dateFormater.format(profile.dateOfBirth));
				}
			}
			if (url.contains(GENDER_REQUEST)) {
				if (null == profile.gender) {
					// profile needs gender.
					missingReqs |= AdUrlRequirements.GENDER_REQ;
				} else {
					url = url.replace(GENDER_REQUEST, profile.gender
							.toLowerCase(Locale.US));
				}
			}
			// The token and userDocID are inserted only into URLs that SyriraClient.isServiceUrl
			// accepts, and they never mark a URL as incomplete.
			if (url.contains(ACCESS_TOKEN_REQUEST) && SyriraClient.isServiceUrl(url)) {
				url = url.replace(ACCESS_TOKEN_REQUEST, pm.getToken().accessToken);
			}
			if (url.contains(USER_DOC_ID_REQUEST) && SyriraClient.isServiceUrl(url)) {
				url = url.replace(USER_DOC_ID_REQUEST, consultation.consultSummary.userDocID);
			}

			// When nothing is missing, the pending slot is freed so the next URL is accepted.
			if (missingReqs != AdUrlRequirements.NO_REQ) {
				Intent i = new Intent(getActivity(),
						AdditionalInformationActivity.class);
				Bundle args = new Bundle();
				args.putLong("reqs", missingReqs);
				i.putExtras(args);
				getActivity().startActivity(i);
				url = null;
			} else {
				AdditionalInformationActivity.PENDING_AD_URL = null;
			}
		} else {
			url = null;
		}

		return url;
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// If this call does not return true, the ad load is left to onRequestPermissionsResult.
		if(PermissionHelper.getPermissionIfNeeded(this, "android.permission.ACCESS_FINE_LOCATION",
		   PermissionHelper.permissionCallbackId.REQUEST_LOCATION,
		   this.getString(R.string.location_permission_rationale))){
			locationAvailable();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Ignore
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// A failure without a resolution is dropped, and the ads are then not loaded through this
		// client.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(getActivity(),
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				// A failure to launch the resolution is recorded through HockeyApp's
				// ExceptionHandler.
				ExceptionHandler.saveException(e, null);
			}
		}
	}

	/**
	 * Puts the primary ad into the header container when it loads, unless an app event has asked
	 * to skip it.
	 */
	private final class InternalAdListener extends AdListener {

		private LinearLayout mAdContainer = null;
		private PublisherAdView mAdView = null;
		/**
		 * Set to false by InternalAppEventListener when a "loaded" event names an ad to ignore.
		 */
		boolean mShowAd = true;

		InternalAdListener(LinearLayout c, PublisherAdView v) {
			mAdContainer = c;
			mAdView = v;
		}

		@Override
		public void onAdLoaded() {
			if (mShowAd) {
				mAdContainer.removeAllViews();
				mAdContainer.addView(mAdView);
			}
			// An ignored ad hides only itself, so the next ad starts shown.
			mShowAd = true;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// A failure is only logged, and the container keeps whatever it already showed.
			Log.w("AD_MOBS", "Ad failed to load with error: "
					+ errorCode);
		}

	}

	/**
	 * Routes ad app events: "loaded" may suppress the ad, and every other event is treated as a
	 * click URL.
	 */
	private final class InternalAppEventListener implements AppEventListener {
		LinearLayout mAdContainer = null;
		InternalAdListener mAdListener = null;
		ConsultationResultsFragment mFragment = null;

		InternalAppEventListener(LinearLayout adContainer, InternalAdListener adListener,
				ConsultationResultsFragment fragment) {
			mFragment = fragment;
			mAdContainer = adContainer;
			mAdListener = adListener;
		}

		@Override
		public void onAppEvent(String name, String info) {
			// The event name is compared ignoring case, and AdHelper.AdShouldBeIgnored decides
			// from the info text.
			if ("loaded".equalsIgnoreCase(name)) {
				if (AdHelper.AdShouldBeIgnored(info)) {
					mAdListener.mShowAd = false;
					mAdContainer.removeAllViews();
				}
			} else {
				info = mFragment.handleAdUrlForRequiredInfo(info);
				// Nothing to open while required info is still pending
				if (info == null) {
					return;
				}
				// tel: links open the dialer with ACTION_DIAL, which needs no call permission. A
				// URL containing "urloutsideapp" anywhere opens in the external browser, and any
				// other URL opens in DisplayAdActivity.
				if(info.startsWith("tel:")){
					//Open adUrl in dialer
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(info));
					startActivity(intent);
				} else {
					//Open adUrl in WebView/Browser
					if (info.contains("urloutsideapp")) {
					//Open ad url in Browser
						Intent adClick = new Intent(Intent.ACTION_VIEW, Uri.parse(info));
						getActivity().startActivity(adClick);
					} else {
						//Open ad url in WebView
						Intent intent = new Intent(getActivity(), DisplayAdActivity.class);
						Bundle args = new Bundle();
						args.putString("url", info);
						intent.putExtras(args);
						getActivity().startActivity(intent);
					}
				}
			}
		}
	}


	/**
	 * Optionally implemented by the host activity and passed to the list adapter, or null when the
	 * activity does not implement it.
	 */
	interface OnResultFlagListener{
		void onAddFlag();
		void onRemoveFlag();
	}
}
