/*
 * Shows the splash screen, sets up crash reporting and tracking, and shows a banner ad, then sends
 * the user to the next screen after a delay. A location client connects in onCreate. When it
 * connects and location permission is settled, locationAvailable loads the ad with the last known
 * location. Each onResume checks Google Play services; on success it posts a runnable that fires
 * 4000 ms later and routes by ApplicationManager's state. mIsRunning (true from onResume to
 * onPause) and _backButtonPressed decide whether that runnable routes or only finishes. A security
 * pin result comes back through onActivityResult.
 */
package com.syrira.askmd.activities.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.activities.common.SecurityPinActivity;
import com.syrira.askmd.activities.onboarding.WelcomeActivity;
import com.syrira.askmd.entities.AppStatus;
import com.syrira.askmd.managers.ApplicationManager;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.utilities.AdHelper;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.TrackingHelper;
import com.tune.Tune;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

public class SplashActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for both the Play services error dialog and the connection resolution, so
     * onActivityResult can tell those results apart from the security pin result.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final int SPLASH_DURATION_MILLIS = 4000;

    private PublisherAdView mAdView;
    /**
     * Set on back press, so a pending routing runnable finishes the splash without opening any
     * other screen.
     */
    private boolean _backButtonPressed;
    /**
     * Read and written only through the synchronized accessors; the delayed runnable does nothing
     * if the screen is paused when it fires, and the next onResume posts a new one.
     */
    private boolean mIsRunning = false;
    /**
     * Each onResume can post another runnable, so this keeps the pin screen from being launched
     * more than once by this instance.
     */
    private boolean mSecurityPinRequested = false;
    private GoogleApiClient googleApiClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_activity);
        checkForCrashes();

        TrackingHelper.configureAppMeasurement(this);

        // The ad view is created and given its listener even when the container is absent; in that
        // case it is never attached to the layout.
        mAdView = AdHelper.createAdViewForAdType(AdHelper.AdType.BANNER, this);
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.adContainer);
        if(adContainer != null)
            adContainer.addView(mAdView);

        // Handles only app events named "url" (case-insensitive): tel: values open the dialer, and
        // any other value opens DisplayAdActivity with the value under the extra key "url"; other
        // event names are ignored.
        mAdView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(String name, String info) {
                if ("url".equalsIgnoreCase(name)) {
                    if (info.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(info));
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(SplashActivity.this, DisplayAdActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("url", info);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }
            }
        });

        // Connecting is asynchronous; success arrives in onConnected, which leads to the ad load,
        // and failure arrives in onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder( this )
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    protected void onDestroy(){
        // Clears the shared static permission flag on teardown as well, since the screen can be
        // destroyed before onRequestPermissionsResult arrives.
        PermissionHelper.isRequestingPermissions = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before connectToGooglePlayServices posts the runnable, or that runnable
        // would find the screen not running and do nothing.
        setIsRunning(true);
        checkForCrashes();
        TrackingHelper.startActivity(this);
        connectToGooglePlayServices();

        //Referral Source for Tune
        Tune.getInstance().setReferralSources(this);
        //automating session measurement
        Tune.getInstance().measureSession();

        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, any runnable still pending becomes a no-op because isRunning returns false.
        TrackingHelper.stopActivity();
        setIsRunning(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onBackPressed() {
        _backButtonPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the user resolves a Play services problem, this reconnects the location client and
        // repeats the availability check, which posts the routing runnable.
        if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
            googleApiClient.connect();
            connectToGooglePlayServices();
        }

        // result of the security pin screen
        if(requestCode== SecurityPinActivity.SECURITY_PIN_REQUEST_CODE){
            // Only RESULT_FIRST_USER continues to MainActivity; any other result, including a
            // cancel, logs the profile out and closes the splash.
            if(resultCode== RESULT_FIRST_USER){
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                SplashActivity.this.finish();
            }
            else {
                ProfileManager.getInstance().logout();
                finish();
            }
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // When this returns true the ad loads at once; otherwise loading waits for
        // onRequestPermissionsResult.
        if (PermissionHelper.getPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION, PermissionHelper.permissionCallbackId.REQUEST_LOCATION, getString(R.string.location_permission_rationale)))
            locationAvailable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is cleared whatever the outcome, and the ad is loaded whether or not location
        // was granted.
        PermissionHelper.isRequestingPermissions = false;
        // Matches only when the permission request was issued with the REQUEST_LOCATION ordinal as
        // its request code.
        if (requestCode == PermissionHelper.permissionCallbackId.REQUEST_LOCATION.ordinal()) {
            locationAvailable();
        }
    }

    private void locationAvailable() {
        Location loc = LocationProvider.getLastLocation();

        // The request is built from whatever LocationProvider returns, with null as the first
        // argument.
        mAdView.loadAd(AdHelper.createRequestForId(null, this, loc));
    }

    @Override
    public void onConnectionSuspended(int cause) { }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Failures without a resolution are ignored here, so onConnected never runs and the ad is
        // not loaded through that path.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e) {
                // A failed resolution launch is saved as a crash report rather than rethrown.
                ExceptionHandler.saveException(e, null);
            }
        }
    }

    private void checkForCrashes() {
        // Returning true makes stored crash reports upload without asking the user; registration
        // runs in both onCreate and onResume.
        final CrashManagerListener listener = new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        };
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", listener);
    }

    private void connectToGooglePlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int result = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // SUCCESS posts the delayed routing. A resolvable error shows a dialog whose outcome
        // returns under CONNECTION_FAILURE_RESOLUTION_REQUEST. Any other error does neither, so
        // the splash stays open.
        if (result == ConnectionResult.SUCCESS) {
            triggerActivityFinish();
        }
        else if (googleApiAvailability.isUserResolvableError(result)) {
            Dialog errorDialog = googleApiAvailability.getErrorDialog(this, result, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            errorDialog.show();
        }
    }

    private void triggerActivityFinish() {
        // The Handler is bound to the calling thread's looper, so the runnable runs on that thread
        // after SPLASH_DURATION_MILLIS.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                if (isRunning()) {
                    if(!_backButtonPressed) {
                        // Starts fetching the topics list if it has not been loaded yet, before
                        // leaving the splash.
                        if(QuestionnaireManager._diagnosticTopics == null)
                            ConsultationManager.consultManagerInstance.getTopicsList();

                        AppStatus appStatus = ApplicationManager.instance.applicationState;
                        // For example, UNAUTHENTICATED opens WelcomeActivity, while ONLINE or
                        // OFFLINE open the pin screen or MainActivity; UNINITIALIZED and
                        // INITIALIZING match no branch and reach the finish below.
                        if (appStatus == AppStatus.UNAUTHENTICATED) {
                            Intent i = new Intent(SplashActivity.this, WelcomeActivity.class);
                            startActivity(i);
                            SplashActivity.this.finish();
                        }
                        else if (appStatus == AppStatus.ONLINE || appStatus == AppStatus.OFFLINE) {
                            // see if a security pin is needed
                            if(ProfileManager.getInstance().hasSecurityPin()){
                                // we need to display security pin screen
                                if(!mSecurityPinRequested){
                                    mSecurityPinRequested = true;
                                    SecurityPinActivity.showForResult(SplashActivity.this, SecurityPinActivity.Mode.ValidatePin, true);
                                }
                                // Keeps the splash open while the pin screen is shown, because
                                // onActivityResult needs this activity to route on the pin
                                // outcome.
                                return;
                            }
                            else {
                                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(i);
                                SplashActivity.this.finish();
                            }
                        }
                    }
                    // Reached after a back press and after every branch that does not return.
                    SplashActivity.this.finish();
                }
            }
        };
        handler.postDelayed(runnable, SPLASH_DURATION_MILLIS);
    }

    /**
     * Synchronized so that the lifecycle callbacks and the runnable read and write one consistent
     * value.
     */
    private synchronized boolean isRunning() {
        return mIsRunning;
    }

    private synchronized void setIsRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }
}
