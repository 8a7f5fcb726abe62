// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads), which can't be had here.
package com.google.android.gms.ads;

/**
 * No ad is drawn, so the size isn't kept.
 */
public final class AdSize {

    public AdSize(int width, int height) {
    }
}
