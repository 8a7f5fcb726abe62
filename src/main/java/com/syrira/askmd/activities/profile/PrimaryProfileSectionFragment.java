/*
 * Shows the signed-in user's own profile summary (name, gender, age, height, weight) and runs the
 * account menu actions. The text views are looked up once when the view is created, then refilled
 * from ProfileManager's shared profile on every onResume, so changes made while another screen was
 * in front appear on return. onResume also invalidates the options menu, which makes
 * onPrepareOptionsMenu switch between the establish-pin and manage-pin items depending on whether
 * a security pin exists. Managing the pin first runs a pin check for a result; onActivityResult
 * then opens the pin management screen on success or logs the user out on failure.
 */
package com.syrira.askmd.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.activities.common.SecurityPinActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.utilities.DateHelper;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class PrimaryProfileSectionFragment extends SectionFragment {

    private TextView mNameTextView;
    private TextView mGenderTextView;
    private TextView mAgeTextView;
    private TextView mHeightTextView;
    private TextView mWeightTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.primary_profile_section_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureView(view);
    }

    /**
     * Keeps references to the five stat views for updateViewForProfile; the whole stats block is
     * one tap target that opens the edit screen.
     */
    private void configureView(View view) {
        final LinearLayout statsLayout = (LinearLayout) view.findViewById(R.id.statsLayout);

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
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity) getActivity()).showOverflow(true);

        // Runs on every resume, not only once, so the summary always mirrors the current shared
        // profile.
        updateViewForProfile();

        //call onPrepareOptionsMenu
        this.getActivity().supportInvalidateOptionsMenu();
    }

    private void updateViewForProfile() {
        final Profile currentUser = ProfileManager.getInstance().profile;
        // With no profile loaded, nothing is written and the views keep their previous or layout
        // text.
        if(currentUser != null) {

            //name
            String nameDisplay = currentUser.firstName;
            // A null or empty last name leaves only the first name; trim drops surrounding spaces,
            // e.g. first name " Ann" shows as "Ann".
            if(!TextUtils.isEmpty(currentUser.lastName)) {
                nameDisplay += " " + currentUser.lastName;
            }

            this.mNameTextView.setText(nameDisplay.trim());

            //gender
            if (currentUser.gender != null) {

                // capitalizeFully lowercases the rest of each word, e.g. "MALE" or "male" both
                // show as "Male".
                final String gender = WordUtils.capitalizeFully(currentUser.gender);
                this.mGenderTextView.setText(gender);

            } else {

                this.mGenderTextView.setText(null);
            }

            //age
            this.mAgeTextView.setText(ageStringForDob(currentUser.dateOfBirth));

            //height
            final String heightDisplay = heightStringForProfile(currentUser);
            this.mHeightTextView.setText(heightDisplay);

            //weight
            if (currentUser.weightInKg != null && currentUser.weightInKg > 0) {

                final int weightInLbs = currentUser.weightInLbs();

                // The count both picks the plural form and fills the format argument, so 1 and 150
                // get their own wording.
                final String weightDisplay =
                        getResources().getQuantityString(R.plurals.pounds, weightInLbs, weightInLbs);

                this.mWeightTextView.setText(weightDisplay);

            } else {

                this.mWeightTextView.setText(null);
            }
        }
    }

    /**
     * Turns a birth date into display text; a "mo" entry wins over "yr", and a null map from
     * DateHelper gives null, which clears the age view.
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
     * Gives null when there is no height or it is under one foot; inches are appended only when
     * above zero, e.g. 5 ft 0 in gives "5ft" and 5 ft 9 in gives "5ft 9in".
     */
    private String heightStringForProfile(final Profile profile) {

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

        // Account settings and log out always show here, delete never does, and exactly one of the
        // two pin items is visible.
        menu.findItem(R.id.action_account_settings).setVisible(true);
        menu.findItem(R.id.action_log_out).setVisible(true);

        boolean hasSecurityPin = ProfileManager.getInstance().hasSecurityPin();
        menu.findItem(R.id.action_manage_pin).setVisible(hasSecurityPin);
        menu.findItem(R.id.action_establish_pin).setVisible(!hasSecurityPin);
        menu.findItem(R.id.action_delete).setVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the security pin screen
        if (requestCode == SecurityPinActivity.SECURITY_PIN_REQUEST_CODE) {

            if (resultCode == SecurityPinActivity.RESULT_SUCCESS) {

                final Intent intent = new Intent(getActivity(), ManageSecurityPinActivity.class);
                startActivity(intent);

            } else if (resultCode == SecurityPinActivity.RESULT_FAILURE) {

                // A failed pin check signs the user out; any other result code, such as a cancel,
                // does nothing.
                SecurityPinActivity.logoutUser(getActivity());
            }

        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_account_settings: {

                result = true;
                final Intent intent = new Intent(getActivity(), AccountSettingsActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.action_establish_pin: {

                result = true;
                // Establishing a pin is started without a result, so onActivityResult never
                // handles it; only the manage path below must pass validation first.
                SecurityPinActivity.showFromFragment(this, SecurityPinActivity.Mode.EstablishPin, false);
                break;
            }

            case R.id.action_manage_pin: {

                result = true;
                SecurityPinActivity.showForResultFromFragment(this, SecurityPinActivity.Mode.ValidatePin, false);
                break;
            }

            case R.id.action_log_out: {

                result = true;
                logout();
                break;
            }

            default: {

                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    private void startEditProfileActivity() {
        final Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Clears the session through ProfileManager, then closes the hosting activity.
     */
    private void logout(){

        ProfileManager.getInstance().logout();

        Activity activity = getActivity();
        activity.finish();
    }

}
