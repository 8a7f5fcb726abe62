// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps), which can't be had here.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String snippet;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
