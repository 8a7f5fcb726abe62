// Stand-in for com.tune.Tune (Tune marketing analytics), which can't be had here. It records nothing and sends
// nothing.
package com.tune;

import android.app.Activity;

public class Tune {

    private static final Tune INSTANCE = new Tune();

    private Tune() {
    }

    public static Tune getInstance() {
        return INSTANCE;
    }

    public void measureEvent(String eventName) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
