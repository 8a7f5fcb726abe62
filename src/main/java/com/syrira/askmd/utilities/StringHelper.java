package com.syrira.askmd.utilities;

import com.syrira.askmd.AskMDApplication;

public class StringHelper
{
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }


    /**
     * True also for a string of only whitespace.
     */
    public static boolean isNullOrWhitespace(String value)
    {
        return value == null || value.trim().isEmpty();
    }


    /**
     * Reads a string resource through the application context.
     */
    public static String getStringResource(int resId)
    {
        return AskMDApplication.instance.getApplicationContext().getString(resId);
    }
}
