package com.syrira.askmd.activities.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.syrira.askmd.R;

/**
 * The what's new announcement. Closing it in any way (button, back, outside tap) calls the dismiss
 * listener, which HomeSectionFragment uses to remember the version as seen.
 */
public class WhatIsNewFragment extends DialogFragment {

	private DialogInterface.OnDismissListener _dismissListener;

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		_dismissListener = dismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.screens_what_is_new_title)
			.setMessage(R.string.screens_what_is_new_message)
			.setPositiveButton(R.string.screens_close, null)
			.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (_dismissListener != null) {
			_dismissListener.onDismiss(dialog);
		}
	}
}
