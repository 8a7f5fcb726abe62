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
	public void onDateSet(DatePicker view, int yearvalue, int monthofyear,
			int dayofmonth) {
		// getInstance keeps the current time of day, so the saved date carries that time rather
		// than midnight. monthofyear goes straight into Calendar.MONTH, so it must be zero-based.
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.YEAR, yearvalue);
		c1.set(Calendar.MONTH, monthofyear);
		c1.set(Calendar.DAY_OF_MONTH, dayofmonth);

		activity._profile.dateOfBirth = c1.getTime();
		activity.saveAndUpdateProfile();
	}

}
