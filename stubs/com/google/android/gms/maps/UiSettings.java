// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps), which can't be had here.
package com.google.android.gms.maps;

/**
 * The stand-in map takes no gestures and shows no controls, so these settings change nothing.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
