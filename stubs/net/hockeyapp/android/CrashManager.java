// Stand-in for net.hockeyapp.android.CrashManager (HockeyApp SDK), which can't be had here. There is no crash
// server: ExceptionHandler logs each report when it is saved, so there is nothing to send.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    private CrashManager() {
    }

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
