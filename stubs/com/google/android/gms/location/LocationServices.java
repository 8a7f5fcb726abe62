// Stand-in for com.google.android.gms.location.LocationServices (Google Play services), which can't be had here.
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
