/*
 * Validates and stores the name typed into the name dialog when OK is pressed. It reads both
 * fields from the view it was built with. The required parts must be present, and for a secondary
 * profile whose first name changed, no existing secondary profile may already use it. A failed
 * check shows a warning whose completion may reopen the dialog. A passing check capitalizes the
 * names onto the activity's profile and saves it.
 */
package com.syrira.askmd.activities.profile;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrira.askmd.R;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.StringHelper;

import java.util.Locale;

class NameDialogClickListener implements DialogInterface.OnClickListener {
    final EditProfileActivity activity;
    private final View textEntryView;

    NameDialogClickListener(EditProfileActivity activity, View textEntryView) {
        this.activity = activity;
        this.textEntryView = textEntryView;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        /* User clicked OK: validate and store the entered name */
        EditText firstNameTextView = (EditText) textEntryView.findViewById(R.id.firstName);
        EditText lastNameTextView = (EditText) textEntryView.findViewById(R.id.lastName);
        String firstName = firstNameTextView.getText().toString().trim();
        String lastName = lastNameTextView.getText().toString().trim();
        boolean isNameOK = true;
        String missingNameErrorMessage = null;
        // The last name is required only for the main profile, matching the hidden last-name field
        // that editName uses for secondary profiles.
        if (StringHelper.isNullOrWhitespace(firstName) || (StringHelper.isNullOrWhitespace(lastName) && !activity._isSecondaryProfile)) {
            missingNameErrorMessage = "First and last name are required";
            if (activity._isSecondaryProfile)
                missingNameErrorMessage = "First name is required";
            isNameOK = false;
        } else if (!StringHelper.isNullOrWhitespace(firstName) && activity._isSecondaryProfile
                && !firstName.toLowerCase(Locale.US).equals(activity._profile.firstName == null ? null : activity._profile.firstName.toLowerCase(Locale.US))) {
            //check for duplicate name if secondary profile and the first name changed
            for (SecondaryProfile secProfile : ProfileManager.getInstance().profile.secondaryProfiles) {
                // The comparison ignores case under Locale.US, so "ann" clashes with an existing
                // "Ann". It runs only when the first name differs from the current one, so keeping
                // a profile's own name never clashes.
                if (secProfile.firstName.toLowerCase(Locale.US).equals(firstName.toLowerCase(Locale.US))) {
                    missingNameErrorMessage = "Sorry, a profile with the name '" + firstName + "' already exists. Please select a different name.";
                    isNameOK = false;
                    break;
                }
            }
        }

        if (!isNameOK) {
            ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, missingNameErrorMessage, R.string.okay, activity, new NameWarningCompletion(this));
            return;
        }


        // firstName passed the blank check, so it has at least one character: "ann" becomes "Ann".
        // An empty lastName leaves the stored last name as it was.
        activity._profile.firstName = firstName.substring(0, 1).toUpperCase(Locale.US) + firstName.substring(1);
        if (!TextUtils.isEmpty(lastName)) {
            activity._profile.lastName = lastName.substring(0, 1).toUpperCase(Locale.US);
            if (lastName.length() > 1) {
                activity._profile.lastName = activity._profile.lastName + lastName.substring(1);
            }
        }


        activity.saveAndUpdateProfile();

    }
}
