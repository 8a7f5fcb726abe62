// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services), which can't be had here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Outcome of a Play services check or connection. The stand-in never fails, so no result offers a resolution.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
