// Stand-in for net.hockeyapp.android.ExceptionHandler (HockeyApp SDK), which can't be had here. Crash reports go
// to the Android log only.
package net.hockeyapp.android;

import android.util.Log;

public class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void saveException(Throwable exception, CrashManagerListener listener) {
        Log.e("HockeyApp", "Saved exception", exception);
    }
}
