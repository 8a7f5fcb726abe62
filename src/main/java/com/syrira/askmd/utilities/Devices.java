package com.syrira.askmd.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Market names of devices, looked up by their Build.DEVICE code name.
 */
public class Devices
{
    private static final Map<String, String> NAMES = new HashMap<>();

    static
    {
        NAMES.put("mako", "LGE Nexus 4");
    }


    /**
     * Returns the market name, or the code name itself when it is not known.
     */
    public static String getDeviceName(String codename)
    {
        final String name = NAMES.get(codename);
        return name != null ? name : codename;
    }
}
