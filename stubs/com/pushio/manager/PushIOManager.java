// Stand-in for com.pushio.manager.PushIOManager (Push IO SDK), which can't be had here. It registers with no
// push server. A push reaches the app as the SDK delivers it: an ordered broadcast "<package>.PUSHIOPUSH" whose
// receivers put PUSH_STATUS into the result extras; tests send it.
package com.pushio.manager;

import android.content.Context;

public class PushIOManager {

    public static final String PUSH_STATUS = "PUSH_STATUS";
    public static final int PUSH_HANDLED_IN_APP = 1;
    public static final int PUSH_HANDLED_NOTIFICATION = 2;

    private static PushIOManager instance;

    private PushIOManager() {
    }

    public static synchronized PushIOManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushIOManager();
        }
        return instance;
    }

    public void ensureRegistration() {
    }
}
