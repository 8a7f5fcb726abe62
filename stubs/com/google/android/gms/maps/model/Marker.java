// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps), which can't be had here.
package com.google.android.gms.maps.model;

/**
 * A marker kept by the stand-in GoogleMap. Equal only to itself, so it can key a map.
 */
public final class Marker {

    private final LatLng position;
    private final String snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The stand-in map draws nothing, so the icon isn't kept.
     */
    public void setIcon(BitmapDescriptor icon) {
    }
}
