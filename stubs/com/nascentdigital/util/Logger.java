// Stand-in for com.nascentdigital.util.Logger (outside library), written from the app's callers.
package com.nascentdigital.util;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
