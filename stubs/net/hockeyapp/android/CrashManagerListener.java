// Stand-in for net.hockeyapp.android.CrashManagerListener (HockeyApp SDK), which can't be had here.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
