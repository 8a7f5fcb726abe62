/*
 * Forwards named events to two analytics SDKs. A Tune instance is looked up once when the class
 * loads and, if one exists, receives every event. A Facebook AppEventsLogger is then built on each
 * call and receives every event except print-consultation ones, provided both event and context
 * are non-null.
 */
package com.syrira.askmd.managers;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.tune.Tune;

/**
 * A class to broadcast analytics events to provided SDKs.
 */
public class AnalyticsManager {
    public static final String OPEN = "Open";
    public static final String INSTALLATION_FIRST_OPEN = "Install";
    public static final String TUNE_ADVERTISER_ID = "YOUR_TUNE_ADVERTISER_ID";
    public static final String TUNE_CONVERSION_KEY = "YOUR_TUNE_CONVERSION_KEY";
    public static final String ADWORDS_CONVERSION_ID = "YOUR_ADWORDS_CONVERSION_ID";

    public static final String REGISTRATION = "Registration";
    public static final String LOGIN = "Login";
    public static final String FIND_A_PHYSICIAN = "Find a Physician";
    public static final String START_CONSULTATION = "Start Consultation";
    public static final String COMPLETE_A_CONSULTATION = "Complete Consultation";
    public static final String SHARE_A_CONSULTATION = "Share Consultation";
    public static final String PRINT_A_CONSULTATION = "Print Consultation";

    /**
     * Stays null if Tune had no instance when this class loaded, in which case trackEvent never
     * reports to Tune.
     */
    private static Tune tuneInstance = null;

    static {
        if (Tune.getInstance() != null) {
            tuneInstance = Tune.getInstance();
        }
    }

    /**
     * Tracks an event with our analytics platform.
     *
     * @param event To track.
     */
    public static void trackEvent(String event, Context context){
        if(tuneInstance != null) {
            tuneInstance.measureEvent(event);
        }
        // Print events go to Tune only.
        if (event != null && !event.equals(PRINT_A_CONSULTATION)) {
            // A null context skips only the Facebook step, because Tune has already been told by
            // this point.
            if (context == null) {
                return;
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event);
        }
    }
}
