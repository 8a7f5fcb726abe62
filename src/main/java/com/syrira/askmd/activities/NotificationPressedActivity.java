/*
 * Handles a tapped push notification: it reads the launch_action and navigation_id extras and
 * turns them into an Intent for the matching screen. getForwardingIntent maps the action through
 * NotificationType and packs the destination extras. onCreate then starts that intent, or, when
 * the app is unauthenticated, starts LoginActivity with the destination class name and extras so
 * login can carry on to it. An unknown or missing action falls back to MainActivity at view index
 * 0, and the activity finishes itself in every case.
 */
package com.syrira.askmd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrira.askmd.activities.consultation.ConsultationListActivity;
import com.syrira.askmd.activities.healthcheck.HealthTipsActivity;
import com.syrira.askmd.activities.onboarding.LoginActivity;
import com.syrira.askmd.entities.AppStatus;
import com.syrira.askmd.managers.ApplicationManager;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.utilities.StringHelper;

import java.util.Locale;

public class NotificationPressedActivity extends Activity
{
    /**
     * Extra key under which LoginActivity receives the destination activity's class name.
     */
    private static final String FORWARDING_INTENT = "intent_name";
    /**
     * Extra key telling MainActivity which view index to show.
     */
    private static final String STATE_VIEW_INDEX = "view_index";
    private static final String PUSH_KEY_ACTION = "launch_action";
    private static final String PUSH_KEY_NAV_ID = "navigation_id";

    /**
     * Both fields are set in onCreate before getForwardingIntent runs, and getForwardingIntent
     * depends on them.
     */
    private String action;
    private String nav_id;

    public NotificationPressedActivity()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        action = getIntent().getStringExtra(PUSH_KEY_ACTION);
        nav_id = getIntent().getStringExtra(PUSH_KEY_NAV_ID);
        Intent newIntent = getForwardingIntent();
        if (newIntent != null)
        {
            if (ApplicationManager.instance.applicationState == AppStatus.UNAUTHENTICATED)
            {
                Intent i = new Intent(NotificationPressedActivity.this, LoginActivity.class);
                // Resolves the intent to its target class name, because only that name and the
                // extras are handed to LoginActivity.
                String activityName = newIntent.resolveActivity(getPackageManager()).getClassName();
                i.putExtra(FORWARDING_INTENT, activityName);
                // getExtras is non-null here because getForwardingIntent attaches a bundle to
                // every intent it returns.
                i.putExtras(newIntent.getExtras());
                startActivity(i);
            }
            else
            {
                startActivity(newIntent);

            }
            // Finishing keeps this activity off the back stack once it has forwarded.
            finish();
        }
        else
        {


            // No recognised action, so MainActivity opens at view index 0.
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt(STATE_VIEW_INDEX,0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

    }



    /**
     * Returns null only when the action maps to INVALID; every other type yields an intent with a
     * bundle, which is empty for HEALTH_TIPS without an id.
     */
    private Intent getForwardingIntent()
    {
        Intent newIntent = null;
        Bundle bundle = new Bundle();
         switch (NotificationType.getType(action))
         {
             case CONSULTS:
                 newIntent = new Intent(this, ConsultationListActivity.class);
                 // With an id, the consultation list receives it under navigation_id; without one,
                 // MainActivity opens at view index 3 instead.
                 if (!StringHelper.isNullOrEmpty(nav_id))
                 {
                     bundle.putString(PUSH_KEY_NAV_ID,nav_id);

                 }
                 else
                 {
                     newIntent = new Intent(this, MainActivity.class);
                     bundle.putInt(STATE_VIEW_INDEX, 3);
                 }
                 break;
             case YOUR_PROFILE:

                 newIntent = new Intent(this, MainActivity.class);
                 bundle.putInt(STATE_VIEW_INDEX, 1);

                 break;
             case MEDICATIONS:
                 newIntent = new Intent(this, MainActivity.class);
                 bundle.putInt(STATE_VIEW_INDEX, 6);
                 break;
             case CONDITIONS:
             case HEALTH_CHECK:
                 newIntent = new Intent(this, MainActivity.class);
                 bundle.putInt(STATE_VIEW_INDEX, 7);
                 break;
             case HOMEPAGE:
                 newIntent = new Intent(this, MainActivity.class);
                 bundle.putInt(STATE_VIEW_INDEX, 0);
                 break;
             case HEALTH_TIPS:
                 if(StringHelper.isNullOrEmpty(nav_id)){
                     newIntent = new Intent(this, HealthTipsActivity.class);
                 }
                 else{
                     // The literal evergreen, in any letter case, is replaced by the id of the
                     // fixed evergreen tip.
                     if (nav_id.equalsIgnoreCase("evergreen"))
                         nav_id = HealthTip.EVERGREENTIP.getId();
                     newIntent = new Intent(this, HealthTipsActivity.class);
                     bundle.putString("healthtip_id",nav_id);
                 }
                 break;

             default:
                 break;

         }
        if (newIntent != null)
        {
            newIntent.putExtras(bundle);
            return newIntent;
        }
        return null;
    }

    enum NotificationType
    {
        CONSULTS,
        HOMEPAGE,
        HEALTH_CHECK,
        MEDICATIONS,
        CONDITIONS,
        YOUR_PROFILE,
        HEALTH_TIPS,
        INVALID;


        /**
         * Upper-cases with Locale.US so names match whatever the device locale, then trims; for
         * example " consults " becomes CONSULTS. A null input or an unknown name throws inside the
         * try and yields INVALID.
         */
        public static NotificationType getType(String type)
        {
            try
            {
                return NotificationType.valueOf(type.toUpperCase(Locale.US).trim());
            }catch(Exception ex)
            {
                return NotificationType.INVALID;
            }




        }
    }
}
