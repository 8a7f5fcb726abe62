/*
 * Runs once a dialog closes. It reopens the name dialog only while the activity behind the name
 * listener is still adding a new profile.
 */
package com.syrira.askmd.activities.profile;

import com.syrira.askmd.utilities.DialogCompletion;

class EditProfileActivity$11$1 implements DialogCompletion {
    final NameDialogClickListener outerListener;
    
    EditProfileActivity$11$1(final NameDialogClickListener outerListener) {
        this.outerListener = outerListener;
    }
    
    @Override
    public void onCompletion() {
        if (this.outerListener.activity._isNewProfile) {
            this.outerListener.activity.editName();
        }
    }
}
