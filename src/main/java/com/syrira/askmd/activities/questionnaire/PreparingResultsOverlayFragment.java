package com.syrira.askmd.activities.questionnaire;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.utilities.AdHelper;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PermissionHelper;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Overlay shown while results are prepared; displays an ad for the current topic, using the
 * last known location when location permission is available.
 */
public class PreparingResultsOverlayFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient = null;
    private PublisherAdView mAdView;
    private String topicId = null;

    /**
     * Request code for startResolutionForResult. The result returns to the activity with this
     * code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pull in our custom view
        View view = inflater.inflate(R.layout.questionnaire_preparingresults_overlay, container, false);

        // create and add the ad view
        mAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.PREPARING_RESULTS_BANNER, getActivity());
        LinearLayout adContainer = (LinearLayout)view.findViewById(R.id.adContainer);
        adContainer.addView(mAdView);
        mAdView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent (String name, String info) {
                // Handles "url" events from the ad. A tel: link opens the dialer without placing a
                // call, and any other value opens DisplayAdActivity with it.
                if ("url".equalsIgnoreCase(name)) {
                    if(info.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(info));
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(getActivity(), DisplayAdActivity.class);
                        Bundle args = new Bundle();
                        args.putString("url", info);
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onStart () {
        super.onStart();

        // grab the topic id from the questionnaire topic, or else from the current consultation
        if (((QuestionnaireActivity)getActivity())._topic != null)
            topicId = ((QuestionnaireActivity) getActivity())._topic.topic.topicId;
        else if (ConsultationManager.consultManagerInstance.consultation != null)
                topicId = ConsultationManager.consultManagerInstance.consultation.topic.topicId;

        // A new client is built on every start and disconnected in onStop, so each start pairs
        // with one stop.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        googleApiClient.connect();
    }

    @Override
    public void onStop () {
        // disconnect google play services
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected (Bundle dataBundle) {
        // Need to request location permission on Marshmallow and up, so check and either ask for it or use the location.
        // Don't need to request permission on lower APIs, Android will just deny it silently if it's not in the manifest.
            if (PermissionHelper.getPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION, PermissionHelper.permissionCallbackId.REQUEST_LOCATION, getString(R.string.location_permission_rationale)))
                locationAvailable();
    }

    @Override
    public void onConnectionSuspended (int cause) {
        // does nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The shared flag is cleared whatever the outcome or request code.
        PermissionHelper.isRequestingPermissions = false;
        // Request codes are the ordinal of the callback id.
        if (requestCode == PermissionHelper.permissionCallbackId.REQUEST_LOCATION.ordinal())
            locationAvailable();
    }

    private void locationAvailable()
    {
        // Load the ad, using the location only when we have location permission.
        boolean hasLocationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        mAdView.loadAd(AdHelper.createRequestForId(topicId, getActivity(), hasLocationPermission ? LocationProvider.getLastLocation() : null));
    }

    @Override
    public void onConnectionFailed (@NonNull ConnectionResult connectionResult) {
        // A failure without a resolution is ignored, and no ad is loaded.
        if (connectionResult.hasResolution()) {
            try
            {
                // attempt to resolve the error (typically by Google Play services fixing the problem)
                connectionResult.startResolutionForResult(getActivity(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException intentSendException)
            {
                // log the error however ignore any exceptions for now
                ExceptionHandler.saveException(intentSendException, null);
            }
        }
    }
}
