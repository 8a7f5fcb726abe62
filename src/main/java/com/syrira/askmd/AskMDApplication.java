package com.syrira.askmd;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.entities.AppStatus;
import com.syrira.askmd.managers.ApplicationManager;

/**
 * The application: starts the managers and tells BaseActivity when an activity becomes active or
 * inactive, which drives the security PIN wall after a time in the background.
 */
public class AskMDApplication extends Application {

    /**
     * The service environment the clients talk to.
     */
    public enum ApplicationTargetType {
        PRODUCTION,
        STAGING,
        QA
    }

    public static AskMDApplication instance;

    public static ApplicationTargetType target = ApplicationTargetType.PRODUCTION;

    /**
     * The Syrira client reads the target for each request, so the choice made on the log-in screen
     * applies to the log-in that follows.
     */
    public static void setTarget(ApplicationTargetType targetType) {
        target = targetType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The build's target, a resource value (res/values/build.xml): PRODUCTION as shipped.
        target = ApplicationTargetType.valueOf(getString(R.string.application_target));

        // An activity is active while resumed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                BaseActivity.onActivityActiveChanged(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                BaseActivity.onActivityActiveChanged(activity, false);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Unfreezes the settings and network managers and authenticates the stored token. A new
        // application in a process whose managers have started already (Robolectric makes one per
        // test) starts them again from INITIALIZING, as unfreeze allows only one start.
        if (ApplicationManager.instance.applicationState == AppStatus.UNINITIALIZED)
            ApplicationManager.instance.unfreeze();
        else
            ApplicationManager.instance.applicationState = AppStatus.INITIALIZING;
    }
}
