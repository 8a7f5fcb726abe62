// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services), which can't be had here.
package com.google.android.gms.location;

/**
 * How often updates are wanted. The priority is not used: every provider the device has is asked.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
