/*
 * Keeps an in-memory map from rounded latitude and longitude strings to postal codes, so nearby
 * lookups can reuse a code that was already fetched. getLocation and setLocation build the key the
 * same way. Each coordinate is cut to three decimals and padded to exactly three, so the writer
 * and the reader agree on the key.
 */
package com.syrira.askmd.utilities;

import java.util.Hashtable;

public class CacheHelper {

	//Caches fetched zipcodes by truncated coordinates to avoid over fetching
	private static Hashtable<String, String> locations = new Hashtable<String, String>();
	
	/**
	 * Truncates rather than rounds. Example with 3 digits: "37.77493" becomes "37.774", "37.7"
	 * pads to "37.700", and "122" gains a dot and pads to "122.000".
	 */
	private static String truncateCoordinate(String coord, int digits, boolean pad) {
		
		int end;
		
		if (!coord.contains(".")) {
			end = coord.length();
		} else {
			end = Math.min(coord.indexOf(".") + digits + 1, coord.length());
		}
		
		String coordinate = coord.substring(0, end);

		if (pad) {
			if (!coord.contains(".")) {
				coordinate = coordinate.concat(".");
			}
			while(coordinate.length() - coordinate.indexOf(".") <= digits) {
				coordinate = coordinate.concat("0");
			}
		}
		
		return coordinate;
	}
	
	public static String getLocation(String latitude, String longitude) {
		
		String location = null;
		
		if (latitude.equals("0.0") && longitude.equals("0.0")) {
		  return location;
		}
		
		String latlngkey = truncateCoordinate(latitude, 3, true).concat(truncateCoordinate(longitude, 3, true));
		
		location = locations.get(latlngkey);
		
		return location;
	}
	
	public static void setLocation(String latitude, String longitude, String zipCode) {
		
		if (latitude.equals("0") && longitude.equals("0")) {
			return;
		}
		
		if (zipCode != null && !zipCode.isEmpty()) {
			
			String latlngkey = truncateCoordinate(latitude, 3, true).concat(truncateCoordinate(longitude, 3, true));
			
			locations.put(latlngkey, zipCode);
		}
	}
}
