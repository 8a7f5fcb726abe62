/*
 * Stores an office's address parts, fixed at construction, and coordinates that can be filled in
 * later. setLongLatFromAddress joins the non-empty parts and asks the Android Geocoder for one
 * match, writing latitude and longitude only when it finds one. The Parcel constructor reads the
 * five strings and two doubles in the order writeToParcel writes them, so an instance passes
 * between components intact.
 */
package com.syrira.askmd.models.consultation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A physician's office address and coordinates. A coordinate of 0 means it is not known.
 */
public class OfficeLocation implements Parcelable {

    /**
     * Public and non-final, unlike the address parts, so setLongLatFromAddress can replace them
     * after construction.
     */
    public double latitude;
    public double longitude;

    private final String mAddress1;
    private final String mAddress2;
    private final String mCity;
    private final String mState;
    private final String mZipCode;

    public OfficeLocation(final String address1, final String address2, final String city, final String state,
                          final String zipCode, final double latitude, final double longitude) {
        mAddress1 = address1;
        mAddress2 = address2;
        mCity = city;
        mState = state;
        mZipCode = zipCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Used only by CREATOR; reading in any other order than writeToParcel's would swap address
     * parts or coordinates.
     */
    private OfficeLocation(Parcel in) {
        mAddress1 = in.readString();
        mAddress2 = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mZipCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getZipCode() {
        return mZipCode;
    }

    /**
     * Looks the address up with the platform geocoder and stores the first match's coordinates.
     * Returns false, leaving the coordinates unchanged, when nothing is found.
     */
    public boolean setLongLatFromAddress(final Context context) {
        // Null and empty parts are skipped and no separator goes before the first kept part:
        // address1 "1 Main St", null address2, city "Springfield", state "IL" and no zip give "1
        // Main St, Springfield, IL".
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{mAddress1, mAddress2, mCity, mState, mZipCode}) {
            if (part != null && !part.isEmpty()) {
                address.append(address.length() == 0 ? "" : ", ").append(part);
            }
        }
        try {
            // Asks for at most one result, with Locale.US as the geocoder's locale.
            List<Address> matches = new Geocoder(context, Locale.US).getFromLocationName(address.toString(), 1);
            if (matches == null || matches.isEmpty()) {
                return false;
            }
            latitude = matches.get(0).getLatitude();
            longitude = matches.get(0).getLongitude();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress1);
        dest.writeString(mAddress2);
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mZipCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<OfficeLocation> CREATOR = new Parcelable.Creator<OfficeLocation>() {
        @Override
        public OfficeLocation createFromParcel(Parcel in) {
            return new OfficeLocation(in);
        }

        @Override
        public OfficeLocation[] newArray(int size) {
            return new OfficeLocation[size];
        }
    };
}
