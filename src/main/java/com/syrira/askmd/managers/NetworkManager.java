/*
 * Tracks the device's network connectivity as an observable singleton value. update asks the
 * system ConnectivityManager for the active network, maps it to NONE, WIFI or DATA, and assigns
 * the observable connectivity field. unfreeze and the nested broadcast receiver both trigger that
 * refresh. isOnline reads only the last stored state. toggleReceiver enables the receiver
 * component when given NONE and disables it otherwise.
 */
package com.syrira.askmd.managers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.entities.ConnectivityState;

/**
 * Class used to manage network connection
 *
 */
public class NetworkManager extends Observable
{


    //
    // Constants

    public static final int FIELD_CONNECTIVITY = 1;


    //
    // Fields

    // assignments are intercepted by the observing aspect, which notifies observers
    @ObservableField(FIELD_CONNECTIVITY)
    public ConnectivityState connectivity;


    //
    // Singleton

    public static final NetworkManager instance = new NetworkManager();


    //
    // Lifecycle

    private NetworkManager()
    {
        // nothing to do
    }


    //
    // Methods

    @Override
    public void unfreeze()
    {
        // Re-reads connectivity on unfreeze instead of keeping a value that may be stale.
        this.update();
    }

    public void update()
    {
        // Needs AskMDApplication.instance to be set before this is called.
        this.update(AskMDApplication.instance.getApplicationContext());
    }

    public boolean isOnline()
    {
        // NONE counts as offline, and so does a null field before the first update.
        return connectivity == ConnectivityState.WIFI || connectivity == ConnectivityState.DATA;
    }

    public void update(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is present but not yet CONNECTED, or is disconnecting, is treated the
        // same as no active network.
        if ((networkInfo == null) || (networkInfo.getState() != NetworkInfo.State.CONNECTED))
            connectivity = ConnectivityState.NONE;
        else
        {
            switch (networkInfo.getType())
            {
                case ConnectivityManager.TYPE_WIFI:
                    connectivity = ConnectivityState.WIFI;
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    connectivity = ConnectivityState.DATA;
                    break;

                // Any other network type maps to NONE, so isOnline returns false for it.
                default:
                    connectivity = ConnectivityState.NONE;
                    break;
            }
        }
    }


    //
    // High-Level Methods

    public void toggleReceiver(ConnectivityState state, Context context)
    {
        PackageManager pm = context.getPackageManager();

        ComponentName compName =
            new ComponentName(context,
                NetworkConnectionChangedReceiver.class);

        // With NONE the receiver is enabled, so the next connectivity broadcast runs update; WIFI
        // or DATA disable it. DONT_KILL_APP keeps the running process alive across the change.
        if (state == ConnectivityState.NONE)
        {

            pm.setComponentEnabledSetting(compName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        }
        else
        {
            pm.setComponentEnabledSetting(compName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        }
    }

    public static class NetworkConnectionChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Uses the broadcast's context, so no application instance is needed here.
            NetworkManager.instance.update(context);
        }
    }
}
