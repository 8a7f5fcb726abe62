package com.syrira.askmd.activities.profile;

/**
 * The outer listener of EditProfileActivity$11$1: it only carries the activity whose name dialog
 * the warning completion reopens.
 */
class EditProfileActivity$11 {
    final EditProfileActivity this$0;

    EditProfileActivity$11(final EditProfileActivity activity) {
        this.this$0 = activity;
    }
}
