// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads), which can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
