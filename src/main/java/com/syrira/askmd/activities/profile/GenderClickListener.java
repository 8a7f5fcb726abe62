/*
 * Handles both buttons of the gender dialog. The positive button copies the activity's
 * _selectedGender onto its profile and saves; any other button does nothing.
 */
package com.syrira.askmd.activities.profile;

import android.content.DialogInterface;

class GenderClickListener implements DialogInterface.OnClickListener {
    final EditProfileActivity activity;

    GenderClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity._profile.gender = activity._selectedGender;
                activity.saveAndUpdateProfile();
                break;
            default:
                break;
        }
    }
}
