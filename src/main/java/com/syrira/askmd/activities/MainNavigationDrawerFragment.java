/*
 * Builds and runs the app's main navigation drawer: a list of fixed sections, the current
 * profile's name, its secondary profiles and its consultations, shown through
 * MainNavigationDrawerListAdapter. Taps on the list become MainActivity view changes or new
 * activities. onCreate builds the adapter and subscribes to ProfileManager. onProfileChanged moves
 * the list listeners to each new profile, and onDestroy detaches them. initialize must run once
 * the activity layout exists, because it creates the toggle that update, onConfigurationChanged
 * and onOptionsItemSelected all use.
 */
package com.syrira.askmd.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.CollectionChange;
import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListListener;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity.MainIndex;
import com.syrira.askmd.activities.consultation.ManagementConsultationSummaryActivity;
import com.syrira.askmd.activities.consultation.QuickGuideConsultationSummaryActivity;
import com.syrira.askmd.activities.consultation.SymptomsConsultationSummaryActivity;
import com.syrira.askmd.activities.profile.EditProfileActivity;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.models.questionnaire.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that is responsible for Main menu with items.
 *
 */
public class MainNavigationDrawerFragment extends Fragment {

    /**
     * Looks up drawer_layout in the host activity and builds the drawer toggle; if the fragment
     * has no activity yet, nothing is set up and later calls that use mDrawerToggle have nothing
     * to work with.
     */
    public void initialize() {
        Activity activity = this.getActivity();
        if (activity != null) {
            this.mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            // API 21 and later draw the drawer's depth with elevation; older versions fall back to
            // a shadow drawable on the start edge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mDrawerLayout.setDrawerElevation(16f);
            } else {
                this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            }
            this.mDrawerLayout.setScrimColor(ContextCompat.getColor(activity, R.color.white_75));
            this.mDrawerToggle = new ActionBarDrawerToggle(
                activity,
                this.mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

                // Refreshes the action bar menu for the open drawer and reports the drawer as
                // shown to MainActivity.
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MainActivity main = (MainActivity) (getActivity());

                    main.supportInvalidateOptionsMenu();
                    main.onDrawerShown(true);
                }

                // Reports the drawer as shown as soon as it starts sliding, so MainActivity reacts
                // before the drawer is fully open.
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    ((MainActivity)MainNavigationDrawerFragment.this.getActivity()).onDrawerShown(true);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);

                    // STATE_SETTLING covers the drawer animating toward open or closed; either way
                    // it is reported as shown, and onDrawerClosed later reports false.
                    if (newState == DrawerLayout.STATE_SETTLING) {
                        ((MainActivity) MainNavigationDrawerFragment.this.getActivity()).onDrawerShown(true);
                    }
                }

                // Once fully closed, tells MainActivity the drawer is hidden, restores the current
                // section's title and rebuilds the options menu.
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    final MainActivity main = (MainActivity) MainNavigationDrawerFragment.this.getActivity();
                    main.onDrawerShown(false);
                    main.setSectionFragmentTitle();
                    main.supportInvalidateOptionsMenu();
                }
            };
            // The toggle only learns of drawer movement once it is registered here; without this,
            // none of the callbacks above would run.
            this.mDrawerLayout.addDrawerListener(this.mDrawerToggle);
        }
    }

    /**
     * Brings the toggle's indicator in line with whether the drawer is open; this needs initialize
     * to have run first.
     */
    public void update() {
        this.mDrawerToggle.syncState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the result of the add-profile screen started from the list. On RESULT_OK its
        // "profileId" extra is passed on so MainActivity opens the newly added secondary profile.
        if (requestCode == MainActivity.ADD_PROFILE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String profileId = data.getStringExtra("profileId");
                Bundle bundle = new Bundle();
                bundle.putString("profileId", profileId);
                MainActivity home = (MainActivity) getActivity();
                home.setViewIndex(MainIndex.SECONDARY_PROFILE, bundle);
            }
        }
    }

    /**
     * Builds the adapter from seven section titles, the profile's full name (or null with no
     * profile) and the profile's secondary profiles, or an empty list when there is no profile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        List<String> sections = new ArrayList<>();
        sections.add(getString(R.string.title_home));
        sections.add(getString(R.string.title_profile));
        sections.add(getString(R.string.title_consultations));
        sections.add(getString(R.string.title_doctors));
        sections.add(getString(R.string.title_insurance));
        sections.add(getString(R.string.title_medications));
        sections.add(getString(R.string.title_healthcheck));

        final ProfileManager manager = ProfileManager.getInstance();
        final Profile profile = manager.profile;
        String profileName = null;
        ObservableArrayList<SecondaryProfile> secondaryProfiles;

        if (profile != null) {
            profileName = new StringBuilder().append(profile.firstName).append(" ").append(profile.lastName).toString();
            secondaryProfiles = profile.secondaryProfiles;
        }
        else {
            secondaryProfiles = new ObservableArrayList<>();
        }

        mAdapter = new MainNavigationDrawerListAdapter(this.getActivity(), sections, profileName, secondaryProfiles,
                manager.consultations);

        // observed fields: 2 = profile, 5 = secondary profiles, 4 = consultations
        ObservableListener _profileManagerListener = new ObservableListener() {

            @Override
            public void onObservableChanged(Object sender, ObservableField field, String trigger, Object oldValue, Object newValue) {
                if (field.value() == 2) {
                    onProfileChanged((Profile) newValue, (Profile) oldValue);
                }
                else if (field.value() == 5 && manager.profile != null) {
                    mAdapter.onSecondaryProfilesChanged(manager.profile.secondaryProfiles);
                }else if (field.value() == 4 && manager.profile != null) {
                    mAdapter.onConsultationsChanged(ProfileManager.getInstance().consultations);
                }
            }
        };

        // The listener is kept in a field so onDestroy can unregister it from the same
        // ProfileManager singleton.
        manager.addObservableListener(_profileManagerListener, 2, 5, 4);
        this.mProfileManagerListener = _profileManagerListener;
        // Wires the list listeners for the profile that already exists; null as the old profile
        // means there is nothing to detach.
        onProfileChanged(manager.profile, null);
        // Set only after setup so the first onCreateView checks row 0 (home), while later
        // recreated views keep whatever the list restored.
        mIsFirstCreate = true;
    }

    /**
     * Inflates the drawer list, binds the adapter built in onCreate and turns each tap into
     * navigation.
     */
    @SuppressWarnings("unused")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRoot = inflater.inflate(R.layout.main_navigationdrawer_fragment, container, false);
        this.mNavList = (ListView) this.mRoot.findViewById(R.id.navList);
        this.mNavList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.mNavList.setAdapter(this.mAdapter);
        if(mIsFirstCreate) {
            this.mNavList.setItemChecked(0, true);
            mIsFirstCreate = false;
        }
        final Context thisContext = getActivity();
        this.mNavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mNavList.setItemChecked(position, true);
                // mRoot is the drawer's own view, so this closes the drawer before the chosen
                // screen opens.
                mDrawerLayout.closeDrawer(mRoot);

                MainActivity home = (MainActivity) getActivity();
                Object item = mNavList.getItemAtPosition(position);

                // Row kind decides the action: secondary profile, consultation, the add-profile
                // row, or else a fixed section picked by position.
                if (item instanceof SecondaryProfile) {
                    Bundle bundle = new Bundle();
                    bundle.putString("profileId", ((SecondaryProfile) item).identifier);
                    home.setViewIndex(MainIndex.SECONDARY_PROFILE, bundle);
                }
                else if (item instanceof Consultation) {
                    final Consultation consultation = (Consultation) item;
                    // Stores the tapped consultation in the shared ConsultationManager instance so
                    // the result screens can use it.
                    ConsultationManager.consultManagerInstance.consultation = consultation;
                    String topicType = consultation.consultSummary.topicCategory;
                    consultation.topic = new Topic();
                    // Matches topicCategory without case: "dx" gives DIAGNOSTIC, "Generic" gives
                    // NO_GUIDANCE, "InfoCard" gives INFO_CARD, and any other text gives
                    // MANAGEMENT.
                    consultation.topic.type = (topicType.equalsIgnoreCase("Dx")) ? TopicType.DIAGNOSTIC
                            : (topicType.equalsIgnoreCase("Generic")) ? TopicType.NO_GUIDANCE
                            : (topicType.equalsIgnoreCase("InfoCard")) ? TopicType.INFO_CARD : TopicType.MANAGEMENT;
                    // Offer to redo the questionnaire when the PKC content was updated
                    if (consultation.consultSummary.pkcContentUpdated) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ServiceClientCompletion<Questionnaire> completion =  new ServiceClientCompletion<Questionnaire>() {

                                    @Override
                                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseStatusCode, Questionnaire resultValue)
                                    {
                                        if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                                            Intent reQuestionnaireIntent = new Intent(getActivity(), QuestionnaireActivity.class);
                                            Bundle extras = new Bundle();
                                            extras.putParcelable("Questionnaire",resultValue);
                                            reQuestionnaireIntent.putExtras(extras);
                                            startActivity(reQuestionnaireIntent);
                                        }
                                    }
                                };
                                // Yes restarts the questionnaire. Only a SUCCESS result opens
                                // QuestionnaireActivity with the returned questionnaire as the
                                // "Questionnaire" extra; other statuses leave the user where they
                                // are.
                                QuestionnaireManager.instance.redoQuestionnaire(false, completion, thisContext);
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // No skips the redo and opens the saved results for the topic type
                                // set above.
                                showResults(consultation.topic.type);
                            }
                        });
                        builder.setMessage(R.string.prompt_for_redo);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else {
                        // Unchecks the tapped row and row 0 so a consultation is not left selected
                        // once its result screen opens.
                        mNavList.setItemChecked(position, false);
                        mNavList.setItemChecked(0, false);
                        showResults(consultation.topic.type);
                    }
                }
                else if (item.toString().equals(getActivity().getResources().getString(R.string.addProfile))) {
                    Intent addProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
                    addProfileIntent.putExtra("isNewProfile", true);
                    // Started from the fragment so that the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(addProfileIntent, MainActivity.ADD_PROFILE_REQUEST);
                }
                else {
                    // Positions 2 to 7 map to sections in order (for example, 4 gives DOCTORS);
                    // any other position, including 0 and 1, falls back to HOME.
                    MainIndex index = (position == 2) ? MainIndex.PRIMARY_PROFILE
                            : (position == 3) ? MainIndex.CONSULTATIONS
                            : (position == 4) ? MainIndex.DOCTORS
                            : (position == 5) ? MainIndex.INSURANCE
                            : (position == 6) ? MainIndex.MEDICATIONS
                            : (position == 7) ? MainIndex.HEALTH_CHECK : MainIndex.HOME;
                    home.setViewIndex(index, null);
                }
            }
        });
        return this.mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the name again on every resume so the shown name matches the current profile
        // without waiting for a change event.
        this.updateProfileName();
    }

    //region Private Methods

    private void updateProfileName() {
        // Builds "first last" from the current profile, or passes null when there is none.
        final Profile profile = ProfileManager.getInstance().profile;
        String profileName = null;
        if (profile != null) {
            profileName = new StringBuilder().append(profile.firstName).append(" ").append(profile.lastName).toString();
        }
        this.mAdapter.onProfileNameChanged(profileName);
    }

    //endregion

    //region Inherited Members

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its indicator matches the new
        // configuration.
        this.mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home or drawer button itself; all other items go to the default
        // handling.
        if (this.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters every listener this fragment added so the long-lived ProfileManager and its
     * lists stop calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ProfileManager.getInstance().removeObservableListener(this.mProfileManagerListener);
        Profile profile = ProfileManager.getInstance().profile;
        if (profile != null) {
            profile.secondaryProfiles.removeObservableCollectionListener(this.mProfilesListener);
        }

        ProfileManager.getInstance().consultations.removeObservableCollectionListener(this.mConsultationsListener);
    }

    /**
     * Called once from onCreate with a null old profile, then each time the manager reports a
     * profile change. It moves the list listeners from the old profile to the new one.
     */
    private void onProfileChanged(Profile newProfile, Profile oldProfile) {
        final ProfileManager manager = ProfileManager.getInstance();

        //region Remove old listeners.

        if (oldProfile != null) {
            // Removes the listeners created for the old profile; the consultations list belongs to
            // the manager, so it is detached here as well and attached again below.
            oldProfile.secondaryProfiles.removeObservableCollectionListener(this.mProfilesListener);
            manager.consultations.removeObservableCollectionListener(this.mConsultationsListener);
        }

        //endregion

        //region Add new listener.

        if (newProfile != null) {

            // update profile name
            String fullName = new StringBuilder().append(newProfile.firstName).append(" ").append(newProfile.lastName).toString();
            // Updates the name right away, before any list events arrive.
            this.mAdapter.onProfileNameChanged(fullName);


            // add secondary and consultation listeners
            this.mProfilesListener = new ObservableListListener<SecondaryProfile>() {
                @Override
                public void onObservableCollectionChanged(List<SecondaryProfile> profiles, CollectionChange changeType,
                        int fromIndex, int toIndex) {
                    if (mAdapter != null) {
                        mAdapter.onSecondaryProfilesChanged(profiles);
                    }
                }
            };
            // Attaches to manager.profile's list; this expects the manager to already hold the new
            // profile when the change is reported.
            manager.profile.secondaryProfiles.addObservableCollectionListener(this.mProfilesListener);

            this.mConsultationsListener = new ObservableListListener<Consultation>() {
                @Override
                public void onObservableCollectionChanged(List<Consultation> consultation, CollectionChange changeType,
                                                            int fromIndex, int toIndex) {
                    if (mAdapter != null) {
                        mAdapter.onConsultationsChanged(consultation);
                    }
                }
            };
           // Creates an empty consultations list when the manager has none, so there is a list to
           // attach the listener to.
           if(manager.consultations == null){
               manager.consultations = new ObservableArrayList<Consultation>();
           }
            manager.consultations.addObservableCollectionListener(this.mConsultationsListener);
        }
        //endregion

        //region Notify ProfileName Changed.
        else {
            // With no profile, the name is cleared and no list listeners are attached.
            this.mAdapter.onProfileNameChanged(null);
        }
        //endregion
    }

    /**
     * Opens the result screen for a topic type: DIAGNOSTIC shows the symptoms summary, MANAGEMENT
     * the management summary, and NO_GUIDANCE and INFO_CARD both show the quick-guide summary.
     */
    final void showResults(TopicType type) {
        Intent resultIntent = null;
        switch (type) {
            case DIAGNOSTIC:
                resultIntent = new Intent(getActivity(), SymptomsConsultationSummaryActivity.class);
                break;

            case MANAGEMENT:
                resultIntent = new Intent(getActivity(), ManagementConsultationSummaryActivity.class);
                break;

            case NO_GUIDANCE:
                resultIntent = new Intent(getActivity(), QuickGuideConsultationSummaryActivity.class);
                break;
            case INFO_CARD:
                resultIntent = new Intent(getActivity(), QuickGuideConsultationSummaryActivity.class);
                break;
        }
        // Sets a "Fetch" flag of true on the intent for whichever summary activity is opened.
        resultIntent.putExtra("Fetch", true);
        startActivity(resultIntent);
    }

    //endregion

    //region Fields

    ListView mNavList;
    /**
     * Looked up in initialize from the activity layout, not from this fragment's view.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Built in onCreate and fed name, secondary-profile and consultation updates by the listeners
     * below.
     */
    private MainNavigationDrawerListAdapter mAdapter;
    /**
     * Created in initialize; update, onConfigurationChanged and onOptionsItemSelected all rely on
     * it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Replaced on each profile change and kept so it can be detached from the same list later.
     */
    private ObservableListListener<SecondaryProfile> mProfilesListener;
    /**
     * Listens to the manager's consultations list; it is replaced and detached the same way as the
     * secondary-profile listener.
     */
    private ObservableListListener<Consultation> mConsultationsListener;
    /**
     * The ProfileManager field listener from onCreate, kept only so onDestroy can remove it.
     */
    private ObservableListener mProfileManagerListener;

    /**
     * The inflated drawer root, also used as the view passed to closeDrawer.
     */
    View mRoot;
    /**
     * Set to true in onCreate and cleared by the first onCreateView, so only that first view
     * checks row 0.
     */
    private boolean mIsFirstCreate;

    //endregion
}
