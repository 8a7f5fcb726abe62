// Stand-in for com.google.ads.AdRequest (legacy Google AdMob SDK), which can't be had here.
package com.google.ads;

public class AdRequest {

    /**
     * Why an ad failed to load; the app names one by its ordinal.
     */
    public enum ErrorCode {
        INVALID_REQUEST,
        NO_FILL,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }
}
