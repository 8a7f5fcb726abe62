package com.syrira.askmd.utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pushio.manager.PushIOActivityLauncher;
import com.pushio.manager.PushIOManager;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.R;

/**
 * Shows each push alert as a notification that opens the push library's launcher activity, then
 * reports the push as handled.
 */
public class NotificationBroadcastReceiver extends WakefulBroadcastReceiver {

  /**
   * Never assigned, so it stays 0 and each notification replaces the one shown before.
   */
  private int SIMPLE_NOTIFICATION_ID;

  // this is the key to get the message in the push payload
  private static final String PUSH_KEY_ALERT = "alert";

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent i = new Intent(context, PushIOActivityLauncher.class);
    // must place all intent extras from GCM receiver on PIO receiver intent
    i.putExtras(intent);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are replaced
    // by the newest push.
    PendingIntent lPendingIntent = PendingIntent.getActivity(AskMDApplication.instance.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder notify = new NotificationCompat.Builder(context);
    notify.setSmallIcon(R.drawable.app_icon)
            .setWhen(System.currentTimeMillis())
            .setTicker(intent.getStringExtra(PUSH_KEY_ALERT))
            // get the notification tap action from the provided intent
            .setContentIntent(lPendingIntent)
            // set the title
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(intent.getStringExtra(PUSH_KEY_ALERT))
            .setAutoCancel(true);
    // Shown under the same id every time, so only the latest alert is visible.
    mgr.notify(SIMPLE_NOTIFICATION_ID, notify.build());
    // must tell PushIO how we handled the push. Since we received the push payload, and
    // displayed the alert to the user we will return PUSH_HANDLED_NOTIFICATION.
    Bundle results = getResultExtras(true);
    results.putInt(PushIOManager.PUSH_STATUS, PushIOManager.PUSH_HANDLED_NOTIFICATION);
    setResultExtras(results);
  }
}
