/*
 * Drives the app's lifecycle as a state machine over AppStatus. Changes to applicationState reach
 * onObservableChanged, whose switch runs the matching transition. unfreeze starts it: INITIALIZING
 * unfreezes the settings and network managers, then moves to ONLINE/OFFLINE if a stored token
 * authenticates, else to UNAUTHENTICATED. A settings-token listener switches between authenticated
 * and unauthenticated states as the token is set or cleared. A connectivity listener, attached
 * only while authenticated, flips between ONLINE and OFFLINE.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.entities.AppStatus;
import com.syrira.askmd.services.syrira.SyriraTokenProvider;

import junit.framework.Assert;

public class ApplicationManager extends Observable   {
    private static final int FIELD_APP_STATE = 1;

    @ObservableField(FIELD_APP_STATE)
    public AppStatus applicationState = AppStatus.UNINITIALIZED;


    public final static ApplicationManager instance;

    static {
        // Built in the static initializer, so loading the class runs the constructor and
        // subscribes to SettingsManager.instance before any caller can use it.
        instance = new ApplicationManager();
    }


    private final ObservableListener _networkManagerListener = new ObservableListener() {
        @Override
        public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue) {
            // network manager's online field
            if( field.value() == NetworkManager.FIELD_CONNECTIVITY)
                applicationState = NetworkManager.instance.isOnline() ? AppStatus.ONLINE : AppStatus.OFFLINE;
        }
    };

    private final ObservableListener _settingsManagerListener = new ObservableListener() {
        @Override
        public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue) {
            // settings manager's syrira token field
            if( field.value() == 2) {

                // Passes the current state rather than changing it, so cleanup runs only if the
                // app was in an authenticated or initializing state.
                if(newValue == null) {
                    transitionToUnauthenticated(applicationState);

                } else {
                    transitionToAuthenticated(applicationState);
                }
            }
        }
    };

    /**
     * Makes ProfileManager.unfreeze run at most once, even when the token is cleared and set
     * again.
     */
    private boolean profileUnfrozen;

    private ApplicationManager() {
        SettingsManager.instance.addObservableListener(_settingsManagerListener, 2 );
    }

    /**
     * Profile state is saved only while authenticated; in INITIALIZING or UNAUTHENTICATED nothing
     * is written.
     */
    public void saveState() {
        if(applicationState == AppStatus.ONLINE || applicationState == AppStatus.OFFLINE)
            ProfileManager.getInstance().saveState();
    }

    public void unfreeze() {
        // unfreeze must be called exactly once, first; a second call fails the assertion because
        // the state has already left UNINITIALIZED.
        Assert.assertTrue(applicationState == AppStatus.UNINITIALIZED);
        applicationState = AppStatus.INITIALIZING;
    }



    @Override
    protected void onObservableChanged(ObservableField observable, String fieldName, Object oldValue, Object newValue) {

        if(observable.value() == FIELD_APP_STATE) {
            AppStatus currentStatus = (AppStatus) oldValue;
            AppStatus nextStatus = (AppStatus) newValue;

            switch (nextStatus) {
                case INITIALIZING:
                    transitionToInitializing();
                    break;
                case UNAUTHENTICATED:

                    // Uses the previous state to decide on cleanup; for example, INITIALIZING to
                    // UNAUTHENTICATED resets settings and clears the profile.
                    transitionToUnauthenticated(currentStatus);
                    break;
                case ONLINE:

                case OFFLINE:

                    // no-op
                    break;
                default:
                    // Reached when the new value is UNINITIALIZED, which has no case.
                    throw new RuntimeException("Invalid state: " + nextStatus);
            }
        }
    }

    private void transitionToInitializing() {

        // initialize the settings and network managers
        SettingsManager.instance.unfreeze();
        NetworkManager.instance.unfreeze();

        // check if we've already got a token.  If so, we can skip right to state being "authenticated"
        if(SettingsManager.instance.authenticateSyriraToken()) {
            transitionToAuthenticated(AppStatus.INITIALIZING);
        }else {
            applicationState = AppStatus.UNAUTHENTICATED;
        }

    }

    private void transitionToAuthenticated(AppStatus lastState) {

        // Added on every authentication and removed in transitionToUnauthenticated, so
        // connectivity changes are ignored while logged out.
        NetworkManager.instance.addObservableListener(_networkManagerListener, NetworkManager.FIELD_CONNECTIVITY);

        applicationState = NetworkManager.instance.isOnline() ?
                AppStatus.ONLINE : AppStatus.OFFLINE;

        ProfileManager profileManager = ProfileManager.getInstance();
        if( !profileUnfrozen) {
            profileUnfrozen = true;
            profileManager.unfreeze();
        }
        // A token is fetched and the profile loaded only on startup authentication while online;
        // later re-authentications and offline starts just set ONLINE/OFFLINE.
        if(lastState == AppStatus.INITIALIZING && applicationState == AppStatus.ONLINE) {

            final ProfileManager pm = ProfileManager.getInstance();
            pm.syriraToken(new SyriraTokenProvider.AuthenticatedRunnable() {
                @Override
                public void run() {

                    if( getToken() != null){
                        // if we have a token proceed to fetching the profile from the network
                        applicationState = NetworkManager.instance.isOnline() ?
                                AppStatus.ONLINE : AppStatus.OFFLINE;

                        // Skips the network request when the profile has already been fetched.
                        if(ProfileManager.getInstance().state != ProfileManager.ProfileState.FETCHED)
                            ProfileManager.getInstance().getProfileWithCompletion(null);


                    } else {
                        // if we don't have a token, we are unauthenticated
                        applicationState = AppStatus.UNAUTHENTICATED;
                    }

                }
            });
        } else {
            applicationState = NetworkManager.instance.isOnline() ?
                    AppStatus.ONLINE : AppStatus.OFFLINE;
        }
    }

    private void transitionToUnauthenticated(AppStatus lastState) {
        // cleanup if you are coming from authenticated states
        if(lastState == AppStatus.ONLINE || lastState == AppStatus.OFFLINE || lastState == AppStatus.INITIALIZING) {

            // reset the settings manager
            SettingsManager.instance.reset();
            ProfileManager.getInstance().profile = null;

            // remove network listening
            NetworkManager.instance.removeObservableListener(_networkManagerListener);
        }

    }
}
