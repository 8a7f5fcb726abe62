package com.syrira.askmd.utilities;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe Parcel reads and writes. Each read must mirror its write, in the same order.
 */
public class ParcelHelper
{
    public static void writeBoolean(boolean value, Parcel dest)
    {
        dest.writeByte((byte) (value ? 1 : 0));
    }


    public static boolean readBoolean(Parcel in)
    {
        return in.readByte() != 0;
    }


    /**
     * A presence flag goes first, so a null date reads back as null.
     */
    public static void writeDate(Date value, Parcel dest)
    {
        writeBoolean(value != null, dest);
        if (value != null)
        {
            dest.writeLong(value.getTime());
        }
    }


    public static Date readDate(Parcel in)
    {
        return readBoolean(in) ? new Date(in.readLong()) : null;
    }


    /**
     * Writes the constant's name, or null.
     */
    public static void writeEnum(Enum<?> value, Parcel dest)
    {
        dest.writeString(value == null ? null : value.name());
    }


    public static <T extends Enum<T>> T readEnum(Class<T> type, Parcel in)
    {
        final String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }


    /**
     * Puts each entry in a Bundle as a string; a null map gives a null Bundle.
     */
    public static Bundle toBundleString(Map<String, String> map)
    {
        if (map == null)
        {
            return null;
        }

        final Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }


    public static Map<String, String> fromBundleString(Bundle bundle)
    {
        if (bundle == null)
        {
            return null;
        }

        final Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet())
        {
            map.put(key, bundle.getString(key));
        }
        return map;
    }
}
