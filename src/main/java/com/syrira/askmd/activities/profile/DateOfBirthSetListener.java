package com.syrira.askmd.activities.profile;

import android.widget.DatePicker;

import com.syrira.askmd.activities.common.DatePickerDialog;

import java.util.Calendar;

class DateOfBirthSetListener implements DatePickerDialog.OnDateSetListener {
	final EditProfileActivity activity;

	DateOfBirthSetListener(EditProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// getInstance keeps the current time of day, so the saved date carries that time rather
		// than midnight. monthOfYear goes straight into Calendar.MONTH, so it must be zero-based.
		Calendar dateOfBirth = Calendar.getInstance();
		dateOfBirth.set(Calendar.YEAR, year);
		dateOfBirth.set(Calendar.MONTH, monthOfYear);
		dateOfBirth.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		activity._profile.dateOfBirth = dateOfBirth.getTime();
		activity.saveAndUpdateProfile();
	}

}
