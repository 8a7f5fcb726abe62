/*
 * MainActivity hosts the main screen: a navigation drawer plus one section fragment at a time in
 * the container view, chosen by a MainIndex. The section can come from intent extras, saved state,
 * a view link or an activity result. setViewIndex builds the fragment, tracks the screen, sets the
 * title and swaps the fragment in, and a swap that throws sets a flag that onResume retries.
 * Between onResume and onPause it listens to ProfileManager's state, showing progress until the
 * profile is fetched or fails. Over the same span it registers a receiver that marks push messages
 * as handled in the app.
 */
package com.syrira.askmd.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.nascentdigital.util.Logger;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.pushio.manager.PushIOManager;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.about.AboutActivity;
import com.syrira.askmd.activities.consultation.ConsultationTopicSearchResultsActivity;
import com.syrira.askmd.activities.consultation.ConsultationsSectionFragment;
import com.syrira.askmd.activities.healthcheck.HealthCheckSectionFragment;
import com.syrira.askmd.activities.home.HomeSectionFragment;
import com.syrira.askmd.activities.insurance.InsurancesSectionFragment;
import com.syrira.askmd.activities.medications.MedicationsSectionFragment;
import com.syrira.askmd.activities.onboarding.WelcomeActivity;
import com.syrira.askmd.activities.physicians.DoctorsSectionFragment;
import com.syrira.askmd.activities.profile.PrimaryProfileSectionFragment;
import com.syrira.askmd.activities.profile.SecondaryProfileSectionFragment;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Hashtable;

import net.hockeyapp.android.ExceptionHandler;

public class MainActivity extends EditActivity
{
    
    /**
     * The ordinals of these constants are what travel under VIEW_INDEX_KEY and in saved state, so
     * reordering them changes which section a stored index opens; for example an extra of 5 opens
     * DOCTORS.
     */
    public enum MainIndex
    {
        HOME,
        PRIMARY_PROFILE,
        SECONDARY_PROFILE,
        CONSULTATIONS,
        INSURANCE,
        DOCTORS,
        MEDICATIONS,
        HEALTH_CHECK
    }
    
    /*
     * Constants
     */
    private static final String STATE_VIEW_INDEX = "view_index";
    /**
     * Holds a MainIndex ordinal and uses the same string as STATE_VIEW_INDEX, so both names read
     * and write the same bundle entry.
     */
    public static final String VIEW_INDEX_KEY = "view_index";

    /*
     * Static Fields
     */
    public static final int ADD_PROFILE_REQUEST = 1;
    /**
     * Request codes matched in onActivityResult: a successful ADD_PROFILE_REQUEST opens the
     * secondary profile section, and a successful GET_SPEECH_REQUEST starts a topic search.
     */
    public static final int GET_SPEECH_REQUEST = 2;
    
    /*
     * Fields
     */
    private MainNavigationDrawerFragment mDrawerFragment;
    private DrawerLayout mDrawerLayout;
    /**
     * The section currently shown; setViewIndex updates it and onSaveInstanceState stores its
     * ordinal.
     */
    private MainIndex mMainIndex = MainIndex.HOME;
    
    // Profile manager listener
    private ObservableListener _profileManagerListener =
        new ObservableListener()
        {
            @Override
            public void onObservableChanged(Object sender,
                    ObservableField observableField,
                    String propertyName,
                    Object oldValue,
                    Object newValue)
            {
                // Only changes to the observable field with value 1 are handled, the same id used
                // to add and remove this listener; newValue is cast to ProfileState, so that field
                // must carry ProfileState values.
                if (observableField.value() == 1)
                {
                    onProfileStateChanged(
                            (ProfileManager.ProfileState)newValue);
                }
            }
        };
    
    /**
     * States other than FETCHED and FAILED are ignored, so the progress shown in onResume stays up
     * until one of those two arrives.
     */
    private void onProfileStateChanged(
            final ProfileManager.ProfileState profileState)
    {
        // Wait for initial profile to load or fail
        if (profileState == ProfileManager.ProfileState.FETCHED
                || profileState == ProfileManager.ProfileState.FAILED)
        {
            hideProgress();

            if (profileState == ProfileManager.ProfileState.FAILED)
            {
                // On failure the user picks between retrying the fetch, with a first argument of
                // true, and logging out.
                ErrorDialogHelper.handleError(
                    getResources().getString(R.string.unknown_error_message),
                        this,
                        new ErrorDialogHelper.ButtonClickListener()
                        {
                            @Override
                            public void positiveButtonClicked(
                                    DialogInterface dialogInterface,
                                    int i)
                            {
                                ProfileManager.getInstance()
                                    .getProfileAndRelatedWithCompletion(
                                        true, null);
                                
                            }

                            @Override
                            public void negativeButtonClicked(DialogInterface dialogInterface, int i)
                            {
                                ProfileManager.getInstance().logout();
                            }
                        });

            }
            else
            {
                // After a successful fetch the profile and related data are requested again with a
                // first argument of false and no completion.
                ProfileManager.getInstance()
                    .getProfileAndRelatedWithCompletion(false, null);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("STATE", "MainActivity.onCreate()");

        // Stays -1 unless the intent extras or the saved state supply an index.
        int viewIndex = -1;
        
        setContentView(R.layout.main_activity);
        setToolBar(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
        }

        android.app.FragmentManager fragmentManager = getFragmentManager();
        mDrawerFragment = (MainNavigationDrawerFragment)fragmentManager
            .findFragmentById(R.id.navigation_drawer);
        
        // Must run before mDrawerFragment.update(), which onPostCreate calls.
        mDrawerFragment.initialize();

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        
        mMainIndex = MainIndex.HOME;
        Bundle intentExtras = getIntent().getExtras();

        // Intent extras win over saved state. If extras exist without VIEW_INDEX_KEY, getInt
        // returns 0 and HOME opens; any stored value must be an ordinal from 0 to 7, or
        // values()[viewIndex] throws.
        if (intentExtras != null)
        {
            viewIndex = intentExtras.getInt(VIEW_INDEX_KEY);
            mMainIndex = MainIndex.values()[viewIndex];
        }
        else if (savedInstanceState != null)
        {
            viewIndex = savedInstanceState.getInt(STATE_VIEW_INDEX);
            mMainIndex = MainIndex.values()[viewIndex];
        }

        // Null args leave the new fragment's arguments as its constructor set them.
        setViewIndex(mMainIndex, null);
        // A link that creates this activity opens its section as a link that reaches it later does.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            onNewIntent(getIntent());
        }

        // Push registration is ensured on every create.
        PushIOManager mPushIOManager = PushIOManager.getInstance(this);
        mPushIOManager.ensureRegistration();

        // Without a loaded profile the activity finishes and logs out, after the section
        // transaction above has already been committed.
        if (ProfileManager.getInstance().profile == null )
        {
            finish();
            ProfileManager.getInstance().logout();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A missing extra reads as -1, which sends the intent to the link handling below.
        int viewIndex = intent.getIntExtra(VIEW_INDEX_KEY, -1);

        if (viewIndex >= 0)
        {
            mMainIndex = MainIndex.values()[viewIndex];
            // A non-null empty bundle is passed, so setViewIndex goes through its argument path.
            setViewIndex(mMainIndex, new Bundle());
        }
        else
        {
            String action = intent.getAction();
            String dataString = intent.getDataString();

            if (Intent.ACTION_VIEW.equals(action) && dataString != null)
            {
                // Links are matched by substring against the path resources, with the main path
                // checked first, so a link containing both opens HOME; a link matching neither
                // leaves the current section unchanged.
                if (dataString.contains(getString
                    (R.string.main_activity_path)))
                {
                    mMainIndex = MainIndex.HOME;
                    setViewIndex(MainIndex.HOME, new Bundle());
                }
                else if (dataString.contains(getString(R.string.saved_doctors_path)))
                {
                    mMainIndex = MainIndex.DOCTORS;
                    setViewIndex(MainIndex.DOCTORS, new Bundle());
                }
            }
        }

        // setIntent is not called, so getIntent() still returns the intent that created the
        // activity.
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes go to the superclass, while cancelled results for these two codes
        // are dropped.
        if (requestCode == ADD_PROFILE_REQUEST)
        {
            if(resultCode == RESULT_OK){
                // The profile id is passed on to SecondaryProfileSectionFragment under the same
                // "profileId" key.
                String profileId=data.getStringExtra("profileId");

                Bundle args = new Bundle();
                args.putString("profileId", profileId);

                setViewIndex(MainIndex.SECONDARY_PROFILE, args);
            }
        }
        else if (requestCode == GET_SPEECH_REQUEST)
        {
            if(resultCode == RESULT_OK){
                String verbalSearchKeywords = data.getStringExtra("speechResultKey");

                performTopicSearch(verbalSearchKeywords);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        
        // Refreshes the drawer once creation and state restore are complete.
        mDrawerFragment.update();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate only when the intent has no extras.
        outState.putInt(STATE_VIEW_INDEX, mMainIndex.ordinal());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onBackPressed()
    {
        // Back moves the whole task to the background instead of finishing, so this activity and
        // its current section survive.
        moveTaskToBack(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;

        // The home button goes to the drawer fragment, About and Help start their activities, and
        // every other item falls to the default branch.
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                result = mDrawerFragment.onOptionsItemSelected(menuItem);
                break;
            
            case R.id.action_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
                
            case R.id.action_help:
                Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
                welcomeIntent.putExtra("title-key", getString(R.string.action_help));
                startActivity(welcomeIntent);
                break;

            default:
                // While the home section or the activity shows progress, other items are consumed
                // by returning true without reaching the superclass.
                if (!(_sectionFragment instanceof HomeSectionFragment
                        && (isShowingProgress() || _sectionFragment.isShowingProgress())))
                {
                    result = super.onOptionsItemSelected(menuItem);
                }
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // These six items are hidden on every prepare, before the superclass adjusts the menu.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_account_settings).setVisible(false);
        menu.findItem(R.id.action_establish_pin).setVisible(false);
        menu.findItem(R.id.action_manage_pin).setVisible(false);
        menu.findItem(R.id.action_log_out).setVisible(false);
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onResume()
    {
        super.onResume();
        
        // Listen for profile to load
        showProgress();
        // The listener is added before the state is read, and progress is shown before either
        // step, so a state reached in between is still handled.
        ProfileManager.getInstance().addObservableListener(_profileManagerListener,
                                        1);
        // A listener added after the state is already FETCHED or FAILED gets no change event, so
        // those cases are handled directly.
        if(ProfileManager.getInstance().state == ProfileManager.ProfileState.FETCHED
                || ProfileManager.getInstance().state == ProfileManager.ProfileState.FAILED)
        {
            onProfileStateChanged(ProfileManager.getInstance().state);
        }

        // A new receiver is created on each resume and unregistered in onPause. It writes
        // PUSH_HANDLED_IN_APP into the result extras and aborts the broadcast, which stops
        // lower-priority receivers only when the broadcast is ordered.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = getResultExtras(true);
                extras.putInt(PushIOManager.PUSH_STATUS, PushIOManager.PUSH_HANDLED_IN_APP);
                setResultExtras(extras);
                abortBroadcast();
            }
        };

        // Only broadcasts with this exact action reach the receiver.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.syrira.askmd.PUSHIOPUSH"));
        
        // Retry a fragment transition that failed earlier
        resumeTransition();
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();

        // Don't listen for profile changes
        ProfileManager.getInstance()
            .removeObservableListener(_profileManagerListener,
                1);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is recorded through ExceptionHandler and the pause carries on.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch(IllegalArgumentException e) {
            ExceptionHandler.saveException(e, null);
        }
    }
    
    @Override
    public void startEditMode(EditActivity.EditModeListener editModeListener,
                              MenuItem.OnMenuItemClickListener removeListener)
    {
        // Locking the drawer closed keeps section navigation away while editing; finishEditMode
        // must follow to unlock it.
        super.startEditMode(editModeListener, removeListener);

        // lock the drawer
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    
    @Override
    public void finishEditMode()
    {
        super.finishEditMode();

        // unlock the drawer
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    
    /**
     * Only the home and health check sections get the drawer event and a hidden keyboard; for
     * other sections the call does nothing.
     */
    public void onDrawerShown (boolean shown)
    {
        if(_sectionFragment instanceof HomeSectionFragment
            || _sectionFragment instanceof HealthCheckSectionFragment)
        {
            hideKeyboard();
            _sectionFragment.onDrawerShown(shown);
        }
    }

    private void performTopicSearch(String verbalSearchKeywords){
        // An empty string tracks nothing and starts no search.
        if(verbalSearchKeywords.length() > 0){
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("md.internal_search_term", verbalSearchKeywords);
            TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.HOME_START_CONSULT_SEARCH, data);

            //get the intent
            Intent searchResultsIntent = new Intent(this, ConsultationTopicSearchResultsActivity.class);
            // The results activity reads the spoken keywords from the "SearchTerm" extra.
            searchResultsIntent.putExtra("SearchTerm",verbalSearchKeywords);
            //start the activity
            startActivity(searchResultsIntent);
        }
    }

    /**
     * Set by setViewIndex when its commit throws. resumeTransition clears it before retrying and
     * its catch does not set it again, so a retry that also fails is only logged.
     */
    private boolean _resumeTransition;
    private void resumeTransition()
    {
        if (_resumeTransition)
        {
            _resumeTransition = false;
            
            // Re-commits the same fragment instance that setViewIndex failed to show.
            FragmentManager fragmentManager = getSupportFragmentManager();
            if(_sectionFragment != null)
            try
            {
                fragmentManager.beginTransaction().replace(
                        R.id.container, _sectionFragment).commit();
            }
            catch (Exception e)
            {
                Logger.e("EXCEPTION",e.toString());
            }
        }
    }

    /**
     * The current section, replaced on every setViewIndex and read by the menu, drawer and title
     * code.
     */
    private SectionFragment _sectionFragment;

    public void setSectionFragmentTitle()
    {
        // Requires setViewIndex to have run first, since _sectionFragment is null until then.
        setActionBarTitle(_sectionFragment.title);
    }
    
    /**
     * A new fragment is built on every call, even for the section already shown, so selecting the
     * same section again reloads it.
     */
    public void setViewIndex(MainIndex index, Bundle args)
    {
        // screenName is the name sent to trackCustomAppState for each section.
        String screenName = "";
        mMainIndex = index;
        
        switch (index)
        {
            case HOME:
            default:
                screenName = "Home";

                _sectionFragment = new HomeSectionFragment();
                _sectionFragment.title = getString(R.string.title_home);
                break;
                
            case PRIMARY_PROFILE:
                screenName = "Personal Info";

                _sectionFragment = new PrimaryProfileSectionFragment();
                _sectionFragment.title = getString(R.string.title_profile);
                break;
                
            case SECONDARY_PROFILE:
                screenName = "secondary profile";

                _sectionFragment = new SecondaryProfileSectionFragment();
                _sectionFragment.title = getString(R.string.title_profile);
                break;
                
            case CONSULTATIONS:
                screenName = "All Consultations";

                _sectionFragment = new ConsultationsSectionFragment();
                    ((ConsultationsSectionFragment)_sectionFragment).setProfileID(null);
                _sectionFragment.title =
                    getString(R.string.title_consultations);
                break;
                
            case INSURANCE:
                screenName = "Insurance";

                _sectionFragment = new InsurancesSectionFragment();
                _sectionFragment.title = getString(R.string.title_insurance);
                break;
                
            case DOCTORS:
                screenName = "Doctors";

                _sectionFragment = new DoctorsSectionFragment();
                _sectionFragment.title = getString(R.string.title_doctors);
                break;
                
            case MEDICATIONS:
                screenName = "Medications";

                _sectionFragment = new MedicationsSectionFragment();
                _sectionFragment.title = getString(R.string.title_medications);
                break;

            case HEALTH_CHECK:
                screenName = "Health Check";

                _sectionFragment = new HealthCheckSectionFragment();
                _sectionFragment.title = getString(R.string.title_healthcheck);
                break;
        }

        // Given args are merged into arguments the fragment already holds, or become its
        // arguments; null args leave them untouched.
        if (args != null)
        {
            if(_sectionFragment.getArguments() != null)
            {
                _sectionFragment.getArguments().putAll(args);
            }
            else
            {
                _sectionFragment.setArguments(args);
            }
        }

        TrackingHelper.trackCustomAppState(screenName);
        
        // Set title
        setActionBarTitle(_sectionFragment.title);

        // Update the main content
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(_sectionFragment != null)
            try
            {
                // commit throws if the activity's state has already been saved; then the flag
                // below makes the next onResume try the transaction again.
                fragmentManager.beginTransaction().replace(
                        R.id.container, _sectionFragment).commit();
            }
            catch (Exception e)
            {
                Logger.e("EXCEPTION",e.toString());
                _resumeTransition = true;
            }
    }
}
