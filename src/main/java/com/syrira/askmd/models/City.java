/*
 * Carries a found place's name, state code, state name and coordinates as immutable values that
 * can cross Android Parcel boundaries. writeToParcel flattens the five fields, and CREATOR
 * rebuilds a City through the private Parcel constructor, which reads them back in the same order.
 */
package com.syrira.askmd.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place found by name: city, state code and state name, with its coordinates.
 */
public class City implements Parcelable {
    private final String mName;
    private final String mState;
    private final String mStateName;
    private final double mLatitude;
    private final double mLongitude;

    public City(String name, String state, String stateName, double latitude, double longitude) {
        mName = name;
        mState = state;
        mStateName = stateName;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Reads the strings and then the doubles in writeToParcel's order. A Parcel is read
     * sequentially, so a reordered read would put, for example, the state code into the name.
     */
    private City(Parcel in) {
        mName = in.readString();
        mState = in.readString();
        mStateName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    public String getName() {
        return mName;
    }

    public String getState() {
        return mState;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The order must match City(Parcel).
        parcel.writeString(mName);
        parcel.writeString(mState);
        parcel.writeString(mStateName);
        parcel.writeDouble(mLatitude);
        parcel.writeDouble(mLongitude);
    }

    /**
     * Android's Parcelable machinery looks up this static field to rebuild Cities and arrays of
     * them.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel parcel) {
            return new City(parcel);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
