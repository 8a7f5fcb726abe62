// Stand-in for com.pushio.manager.PushIOActivityLauncher (Push IO SDK), which can't be had here.
package com.pushio.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a pressed push notification: hands the notification's extras on to the app's activity whose intent
 * filter takes the action "<package>.NOTIFICATIONPRESSED", then finishes.
 */
public class PushIOActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getPackageName() + ".NOTIFICATIONPRESSED");
        intent.setPackage(getPackageName());
        intent.putExtras(getIntent());
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        finish();
    }
}
