/*
 * Shows one dependent profile, found by id inside the signed-in user's profile, and links to that
 * profile's consultations, doctors, insurance and medications screens. The id is read from the
 * fragment arguments once in onViewCreated and passed under "profileId" to each screen opened from
 * here, including the edit screen. The summary text is refilled from ProfileManager's shared
 * profile on every onResume, and the menu is reduced to a single delete action. Deleting asks for
 * confirmation, shows progress while ProfileManager removes the profile asynchronously, and then
 * either returns to the home tab of MainActivity or shows the error in a dialog.
 */
package com.syrira.askmd.activities.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.activities.common.SecurityPinActivity;
import com.syrira.askmd.activities.consultation.ConsultationsSectionActivity;
import com.syrira.askmd.activities.insurance.InsuranceSectionActivity;
import com.syrira.askmd.activities.medications.MedicationsSectionActivity;
import com.syrira.askmd.activities.physicians.DoctorsSectionActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.DateHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class SecondaryProfileSectionFragment extends SectionFragment {

    public static final String PROFILE_ID_KEY = "profile-id";

    private TextView mNameTextView;
    private TextView mGenderTextView;
    private TextView mAgeTextView;
    private TextView mHeightTextView;
    private TextView mWeightTextView;

    /**
     * Stays null when no arguments are given; a null id is still passed to every screen and to the
     * profile lookup.
     */
    private String mProfileId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.secondary_profile_section_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // The id is read under "profileId", the same key later put on every outgoing intent.
            mProfileId = args.getString("profileId");
        }

        configureView(view);

        // Records this screen for tracking each time its view is created.
        TrackingHelper.trackCustomAppState("Secondary Profile");
    }

    /**
     * Binds the stat views and wires four section links that differ only in the target activity;
     * each carries mProfileId so the opened screen works on this dependent, not the signed-in
     * user.
     */
    private void configureView(View view) {
        final LinearLayout statsLayout = (LinearLayout) view.findViewById(R.id.statsLayout);
        final TextView consultationsTextView = (TextView) view.findViewById(R.id.consultationsTextView);
        final TextView doctorsTextView = (TextView) view.findViewById(R.id.doctorsTextView);
        final TextView insuranceTextView = (TextView) view.findViewById(R.id.insuranceTextView);
        final TextView medicationsTextView = (TextView) view.findViewById(R.id.medicationsTextView);

        mNameTextView = (TextView) view.findViewById(R.id.name);
        mGenderTextView = (TextView) view.findViewById(R.id.gender);
        mAgeTextView = (TextView) view.findViewById(R.id.age);
        mHeightTextView = (TextView) view.findViewById(R.id.height);
        mWeightTextView = (TextView) view.findViewById(R.id.weight);

        statsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                startEditProfileActivity();
            }
        });

        consultationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), ConsultationsSectionActivity.class);
                intent.putExtra("profileId", mProfileId);
                startActivity(intent);
            }
        });

        doctorsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), DoctorsSectionActivity.class);
                intent.putExtra("profileId", mProfileId);
                startActivity(intent);
            }
        });

        insuranceTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), InsuranceSectionActivity.class);
                intent.putExtra("profileId", mProfileId);
                startActivity(intent);
            }
        });

        medicationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getActivity(), MedicationsSectionActivity.class);
                intent.putExtra("profileId", mProfileId);
                startActivity(intent);
            }
        });
    }

    /**
     * The edit screen receives the id so it edits this dependent rather than the main profile.
     */
    private void startEditProfileActivity() {
        final Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        intent.putExtra("profileId", mProfileId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity) getActivity()).showOverflow(true);

        // Refreshing here, not only at creation, lets edits made in the edit screen show when the
        // user comes back.
        updateViewForProfile();

        //call onPrepareOptionsMenu
        this.getActivity().supportInvalidateOptionsMenu();
    }

    private void updateViewForProfile() {
        final Profile currentUser = ProfileManager.getInstance().profile;
        SecondaryProfile secondaryProfile = null;
        // The lookup runs only with a loaded main profile; if no dependent matches the id, no view
        // is changed.
        if(currentUser != null) {
            secondaryProfile = currentUser.secondaryProfileWithId(mProfileId);
        }
        if(secondaryProfile != null) {

            //name
            String nameDisplay = secondaryProfile.firstName;
            // Same name rule as the main profile: first name alone when the last name is null or
            // empty, then trimmed.
            if(!TextUtils.isEmpty(secondaryProfile.lastName)) {
                nameDisplay += " " + secondaryProfile.lastName;
            }

            this.mNameTextView.setText(nameDisplay.trim());

            //gender
            if (secondaryProfile.gender != null) {

                // capitalizeFully gives e.g. "female" or "FEMALE" the form "Female".
                final String gender = WordUtils.capitalizeFully(secondaryProfile.gender);
                this.mGenderTextView.setText(gender);

            } else {

                this.mGenderTextView.setText(null);
            }

            //age
            this.mAgeTextView.setText(ageStringForDob(secondaryProfile.dateOfBirth));

            //height
            final String heightDisplay = heightStringForProfile(secondaryProfile);
            this.mHeightTextView.setText(heightDisplay);

            //weight
            if (secondaryProfile.weightInKg > 0) {

                final int weightInLbs = secondaryProfile.weightInLbs();
                final String weightDisplay =
                        getResources().getQuantityString(R.plurals.pounds, weightInLbs, weightInLbs);

                this.mWeightTextView.setText(weightDisplay);

            } else {

                this.mWeightTextView.setText(null);
            }
        }
    }

    /**
     * A "mo" entry takes precedence over "yr", so a young child shows months; a null map gives
     * null and clears the age view.
     */
    private String ageStringForDob(final Date dob) {
        final Map<String, Integer> age = DateHelper.getAge(dob);
        if(age != null) {
            if (age.containsKey("mo")) {
                int months = age.get("mo");
                return getResources().getQuantityString(R.plurals.months, months, months);
            }

            int years = age.get("yr");
            return getResources().getQuantityString(R.plurals.years, years, years);
        } else {
            return null;
        }
    }

    /**
     * Returns null without a height or under one foot; inches are added only when above zero, e.g.
     * 4 ft 0 in gives "4ft", 4 ft 2 in gives "4ft 2in".
     */
    private String heightStringForProfile(final SecondaryProfile profile) {

        String heightDisplay = null;

        if (profile.heightInMeters != null) {
            final int heightInFt = profile.heightInFt();
            final int heightInIn = profile.heightInIn();

            if (heightInFt > 0) {

                heightDisplay = heightInFt + "ft";
                if (heightInIn > 0) {

                    heightDisplay += " " + heightInIn + "in";
                }
            }
        }

        return heightDisplay;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Account and pin actions belong to the signed-in user, so only delete is offered on a
        // dependent's screen.
        menu.findItem(R.id.action_account_settings).setVisible(false);
        menu.findItem(R.id.action_log_out).setVisible(false);
        menu.findItem(R.id.action_manage_pin).setVisible(false);
        menu.findItem(R.id.action_establish_pin).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(true);
    }

    /**
     * A successful pin check opens pin management and a failed one logs the user out; other
     * request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the security pin screen
        if (requestCode == SecurityPinActivity.SECURITY_PIN_REQUEST_CODE) {

            if (resultCode == SecurityPinActivity.RESULT_SUCCESS) {

                final Intent intent = new Intent(getActivity(), ManageSecurityPinActivity.class);
                startActivity(intent);

            } else if (resultCode == SecurityPinActivity.RESULT_FAILURE) {

                SecurityPinActivity.logoutUser(getActivity());
            }

        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result;

        final int itemId = item.getItemId();
        switch (itemId) {
            // Delete only opens the confirmation; nothing is removed until the user agrees.
            case R.id.action_delete: {

                result = true;
                confirmDeleteSecondaryProfile();
                break;
            }

            default: {

                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * Builds a yes/cancel dialog; only the positive button starts the delete, and cancel just lets
     * the dialog close.
     */
    private void confirmDeleteSecondaryProfile() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_profile)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Progress is shown before the request and hidden first in the completion,
                        // so it clears on both success and failure.
                        showProgress();

                        final ProfileManager profileManager = ProfileManager.getInstance();
                        // The dependent is looked up again at confirm time from the current shared
                        // profile, using the same id as the display.
                        SecondaryProfile secondaryProfile = profileManager.profile.secondaryProfileWithId(mProfileId);
                        profileManager.deleteSecondaryProfile(secondaryProfile, new ServiceClientCompletion<ResponseResult>() {
                            @Override
                            public void onCompletion(final ServiceResultStatus serviceResultStatus,
                                                     final int responseCode,
                                                     final ResponseResult resultValue) {

                                hideProgress();

                                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                                    // On success the user leaves this screen for MainActivity,
                                    // whose "view_index" extra carries the HOME ordinal to pick
                                    // that tab.
                                    final Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.putExtra("view_index", MainActivity.MainIndex.HOME.ordinal());
                                    startActivity(intent);

                                } else {

                                    // Shows the server's error message when a result body came
                                    // back; otherwise the dialog has only its title.
                                    showDeletionErrorAlert(resultValue != null ? resultValue.errorMessage : null);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.create().show();
    }

    /**
     * Shows a one-button dialog with a fixed title and the given message; OK only closes it.
     */
    private void showDeletionErrorAlert(final String errorMessage) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unsupported_action_error_message)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.create().show();
    }
}
