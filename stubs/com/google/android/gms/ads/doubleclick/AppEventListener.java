// Stand-in for com.google.android.gms.ads.doubleclick.AppEventListener (Google Mobile Ads), which can't be had here.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
