/*
 * Once the name warning closes, reopens the name dialog, but only while a new profile is being
 * added.
 */
package com.syrira.askmd.activities.profile;

import com.syrira.askmd.utilities.DialogCompletion;

class NameWarningCompletion implements DialogCompletion
{
	final NameDialogClickListener listener;

	NameWarningCompletion(NameDialogClickListener listener) {
		this.listener = listener;
	}
	@Override
	public void onCompletion() {
		if (this.listener.activity._isNewProfile) {
            this.listener.activity.editName();
        }
	}
}
