/*
 * Takes the day chosen in the date-of-birth picker and turns it into a Date. It stores that Date
 * in the activity's working profile through ObservablePropertiesAspect's around advice, with the
 * closure doing the field write and a field-set join point built once when the class loads.
 * Afterwards it redraws the activity and pushes the profile to the server.
 */
package com.syrira.askmd.activities.healthcheck;

import android.widget.DatePicker;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.models.Profile;

import java.util.Calendar;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DateOfBirthSetListener implements DatePickerDialog.OnDateSetListener {
	final EditHealthCheckActivity activity;

	DateOfBirthSetListener(EditHealthCheckActivity a) {
		activity = a;
	};

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Starts from the current moment, so only year, month and day are replaced and the stored
		// Date keeps the current hour, minute, second and millisecond. Month is zero-based for
		// both DatePicker and Calendar, so year 1980, month 0, day 15 gives January 15, 1980.
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.set(Calendar.YEAR, year);
		selectedDate.set(Calendar.MONTH, month);
		selectedDate.set(Calendar.DAY_OF_MONTH, day);
		
		// The field set goes through the observable properties aspect so observers are notified
		Profile profile = activity.mProfile;
		Date dateOfBirth = selectedDate.getTime();
		ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
		// Element 0 is read back by the closure as the listener.
		Object[] args = {this, profile, dateOfBirth};
		aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, dateOfBirth,
				new DateOfBirthSetListener$AjcClosure1(args), dateOfBirthJoinPoint);
		// Redraws the date row and uploads the whole profile.
		activity.updateViewFromProfile(true);
	}
    /**
     * Declared above the static block so its null initializer runs before initJoinPoints assigns
     * it.
     */
    private static JoinPoint.StaticPart dateOfBirthJoinPoint = null;
    private static void initJoinPoints()
    {
    	Factory localFactory = new Factory("EditHealthCheckActivity.java", DateOfBirthSetListener.class);
    	dateOfBirthJoinPoint = localFactory.makeSJP("field-set", localFactory.makeFieldSig("1", "dateOfBirth", "com.syrira.askmd.models.BaseProfile", "java.util.Date"), 684);
    }
    
    static final void setDateOfBirth(DateOfBirthSetListener listener,Profile profile, Date value)
    {
    	profile.dateOfBirth = value;
    }
    
    static {    	
    	initJoinPoints();
    }
}
