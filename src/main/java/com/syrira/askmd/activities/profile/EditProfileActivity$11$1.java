package com.syrira.askmd.activities.profile;

import com.syrira.askmd.utilities.DialogCompletion;

/**
 * After a warning dialog closes, reopens the name dialog, but only while the profile is still new.
 */
class EditProfileActivity$11$1 implements DialogCompletion {
    final EditProfileActivity$11 outerListener;
    
    EditProfileActivity$11$1(final EditProfileActivity$11 outerListener) {
        this.outerListener = outerListener;
    }
    
    @Override
    public void onCompletion() {
        if (this.outerListener.this$0._isNewProfile) {
            this.outerListener.this$0.editName();
        }
    }
}
