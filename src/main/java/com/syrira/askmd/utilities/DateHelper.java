/*
 * Formats dates as US-style MM / dd / yyyy and turns a birth date into an age measured against the
 * current time. The age is given in whole years, or in months when it is under one year.
 */
package com.syrira.askmd.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateHelper {
	
	public static final String YEARS = "yr";
	public static final String MONTHS = "mo";

	public static String formattedDate(Date date) {
		
		SimpleDateFormat format = new SimpleDateFormat("MM / dd / yyyy", Locale.US);
		
		return format.format(date);
	}
	
	/**
	 * Returns null for a null dob; otherwise returns a one-entry map keyed by either YEARS or
	 * MONTHS.
	 */
	public static Map<String, Integer> getAge(Date dob) {
		
		Map<String, Integer> age = null;
		
		if (dob != null) {
			
			Date today = new Date();
			age = getDiffYears(dob, today);
		}
		
		return age;
	}
	
	private static Map<String, Integer> getDiffYears(Date first, Date last) {
		
		Map<String, Integer> age = new HashMap<String, Integer>(1);
		Calendar a = getCalendar(first);
		Calendar b = getCalendar(last);
		int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		
		if (diff == 0) {
			diff = b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
			age.put(MONTHS, diff);
		} else {
			// One year is dropped if this year's birthday has not come yet. Example: birth at
			// Calendar month index 10 of last year and now at index 1 gives diff 0, so months are
			// 1*12 + 1 - 10 = 3.
			if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) || 
					(a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
				diff--;
			}
			if (diff == 0) {
				age.put(MONTHS, (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH));
			} else {
				age.put(YEARS, diff);
			}
		}
		
		return age;
	}

	private static Calendar getCalendar(Date date) {

		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		
		return cal;
	}
}
