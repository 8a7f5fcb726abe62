// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps), which can't be had here.
package com.google.android.gms.maps.model;

/**
 * A marker icon. The stand-in map draws nothing, so it holds nothing.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
