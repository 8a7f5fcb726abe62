package com.syrira.askmd.utilities;

import android.app.Activity;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Wraps the analytics SDK; every tracked action and state also carries the values in
 * persistentContextData.
 */
public class TrackingHelper {

    /**
     * Each string is the action name recorded by analytics, so changing one changes the reports.
     */
    public enum CustomEvent {
        LOGIN("md.login"),
        LOGOUT("md.logout"),
        CONSULT_START("md.consult_start"),
        HOME_START_CONSULT_SEARCH("md.search"),
        HOME_START_CONSULT_UNSURE("md.consult_unsure"),
        HOME_START_CONSULT_MANAGE_CONDITION("md.consult_condition"),
        MEDICATIONS_ADD("md.add_medication"),
        CONSULT_QUIT("md.quit_consult"),
        CONSULT_RESULTS_GET_RESULTS("md.consult_complete"),
        CAUSES_SYMPTOMS_INFO_ICON("md.causes_symptoms_info"),
        PHYSICIANS_NEARBY_PHONE_ICON("md.physicians_nearby_call"),
        PHYSICIANS_INFO_PHONE_ICON("md.physicians_info_call"),
        SHARE_EMAIL("md.share_email"),
        SHARE_PRINT("md.share_print"),
        INITIAL_REGISTRATION("md.registration"),
        NO_RESULT_SEARCH_QUERY("md.no_search_results"),
        VIDEO_START("md.video_start"),
        VIDEO_COMPLETE("md.video_complete"),
        SEE_ALL_SPONSORED_PHYSICIANS("md.sponsored_doctors"),
        ADD_PHYSICIAN("md.add_physician"),
        ADD_PROFILE("md.add_profile"),
        DELETE_PHYSICIAN("md.delete_physician"),
        FIND_A_PHYSICIAN("md.find_a_physician"),
        ADD_INSURANCE("md.add_your_insurance"),
        FAD_GET_START("md.fad_get_started"),
        HEALTH_CHECK_UPDATE("md.health_check_update");

        private final String mEventName;

        private CustomEvent(String eventName) {
            mEventName = eventName;
        }

        public String getEventName() {
            return mEventName;
        }

    }

    /**
     * Shared static table; Hashtable locks each single call but not the copy loop in putAll.
     */
    private static Hashtable<String, Object> persistentContextData = new Hashtable<>();


    public static void startActivity(Activity context) {
        // Resumes lifecycle collection; stopActivity pauses it again.
        Config.collectLifecycleData(context);
    }

    public static void stopActivity() {
        Config.pauseCollectingLifecycleData();
    }

    public static void configureAppMeasurement(Activity context) {
        String filename = "ADBMobileConfig-PROD.json" ;
        try
        {
            // Only this asset name is tried; when it is missing, the SDK keeps its built-in
            // settings.
            InputStream overrideSettings = context.getAssets().open(filename);
            Config.overrideConfigStream(overrideSettings);
        }
        catch (IOException e)
        {
            // do nothing as the config is optional and if it can't be found we will use the default
        }
    }

    /**
     * Wrapper around Analytics Track Action
     * @param eventName CustomEvent
     */
    public static void trackCustomEvents(CustomEvent eventName) {
        trackCustomEvents(eventName, null);
    }

    /**
     * Wrapper around Analytics Track Action with contetxdata
     * @param eventName   The custom event
     * @param contextData Additional context data sent with the action
     */
    public static void trackCustomEvents(CustomEvent eventName, Hashtable<String, Object> contextData) {

        if(persistentContextData != null)
        {
            if ( contextData != null) {
                // Writes the persistent values into the caller's table, so that table is changed
                // and a persistent key replaces a caller value with the same name.
                contextData.putAll(persistentContextData);
                // The caller's table goes to analytics with the persistent values already added.
                Analytics.trackAction(eventName.getEventName(), contextData);
            } else
                Analytics.trackAction(eventName.getEventName(), persistentContextData);
        }
        else
        {
            Analytics.trackAction(eventName.getEventName(), null);
        }
    }

    /**
     * Wrapper around Analytics Track State
     * @param customAppState
     */
    public static void trackCustomAppState(String customAppState) {
        trackCustomAppState(customAppState, null);
    }

    /**
     * Wrapper around Analytics Track State with context Data
     * @param customAppState
     * @param contextData
     */
    public static void trackCustomAppState(String customAppState, Hashtable<String, Object> contextData) {

        if(persistentContextData != null)
        {
            if ( contextData != null) {
                // Same merge as for actions: the caller's table is changed, and persistent keys
                // win over caller keys.
                contextData.putAll(persistentContextData);
                Analytics.trackState(customAppState, contextData);
            } else
                Analytics.trackState(customAppState, persistentContextData);
        }
        else
        {
            Analytics.trackState(customAppState, null);
        }
    }


    /**
     * Store a value under the given key in the persistent data
     * @param objectValue The value to store
     * @param keyValue    The key to store it under
     */
    public static void setPersistentContextDataForValue(Object objectValue, String keyValue) {

        if(persistentContextData == null)
            persistentContextData = new Hashtable<>();

        // Hashtable throws NullPointerException on a null key or value.
        persistentContextData.put(keyValue, objectValue);
    }

    /**
     * Iterate through the list of keys to be removed from the persistent data
     * @param listOfKeys A list of Keys to be removed
     */
    public static void clearPersistentContextDataForKeys(List<String> listOfKeys) {
        if(persistentContextData != null && listOfKeys != null) {
            // Remove the custom objects
            for (String aKey : listOfKeys)
                persistentContextData.remove(aKey);
        }
    }

    /**
     * Convert a Date Of Birth To a integer Range
     *
     * @param birthDate Age representing a number from 0 to 13 with intervals between such range:
     *                  0 is people less than 18 years (or no date) and 13 is people 79 years or more
     *                  18-23   1
     *                  24-28   2
     *                  29-33   3
     *                  34-38   4
     *                  39-43   5
     *                  44-48   6
     *                  49-53   7
     *                  54-58   8
     *                  59-63   9
     *                  64-68   10
     *                  69-73   11
     *                  74-78   12
     *                  79+     13
     */
    public static String convertDOBToRange(Date birthDate) {
        // Every path below assigns 0 to 13, so -1 is never returned.
        int age = -1;

        if (birthDate == null)
            age = 0;
        else {
            Calendar dob = Calendar.getInstance();
            dob.setTime(birthDate);
            Calendar today = Calendar.getInstance();

            // Only calendar years are compared, so someone born late in a year counts as 18 from
            // January 1 of that year; a future date gives a negative difference and maps to 0.
            int yearDiff = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            // Buckets are five years wide after the first one, e.g. a difference of 30 gives 3 and
            // 79 or more gives 13.
            if (yearDiff < 18)
                age = 0;
            else if (yearDiff < 24)
                age = 1;
            else if (yearDiff < 29)
                age = 2;
            else if (yearDiff < 34)
                age = 3;
            else if (yearDiff < 39)
                age = 4;
            else if (yearDiff < 44)
                age = 5;
            else if (yearDiff < 49)
                age = 6;
            else if (yearDiff < 54)
                age = 7;
            else if (yearDiff < 59)
                age = 8;
            else if (yearDiff < 64)
                age = 9;
            else if (yearDiff < 69)
                age = 10;
            else if (yearDiff < 74)
                age = 11;
            else if (yearDiff < 79)
                age = 12;
            else if (yearDiff >= 79)
                age = 13;
        }

        return String.valueOf(age);

    }

}
