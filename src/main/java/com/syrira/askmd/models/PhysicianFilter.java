/*
 * Holds a user's physician search criteria (city, physician name, insurance plan and carrier, and
 * specialties) and passes them between Android components as a Parcelable. The specialty list is
 * copied in on construction and copied out by getSpecialties, so callers cannot change the
 * internal list itself. getLocation turns the city's coordinates into a Location. Parcel data is
 * written and read in the order city, name, insurance, specialties.
 */
package com.syrira.askmd.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A container that holds criteria set by a user that physicians should be filtered by.
 */
public class PhysicianFilter implements Parcelable {
    public static final String PHYSICIAN_FILTER_ID = "PHYSICIAN_FILTER";

    private final City mCity;
    private final String mPhysicianName;
    private final InsurancePlanAndCarrier mInsurancePlanAndCarrier;
    /**
     * Created at declaration so both constructors fill a non-null list; the Parcel constructor
     * appends into it rather than replacing it.
     */
    private final List<Specialty> mSpecialties = new ArrayList<Specialty>();

    public PhysicianFilter(Parcel in) {
        mCity = in.readParcelable(City.class.getClassLoader());
        mPhysicianName = in.readString();
        mInsurancePlanAndCarrier = in.readParcelable(
                InsurancePlanAndCarrier.class.getClassLoader()
        );
        // Uses Specialty.CREATOR to rebuild each element; this must stay paired with
        // writeTypedList in writeToParcel.
        in.readTypedList(mSpecialties, Specialty.CREATOR);
    }

    public PhysicianFilter(City city,
                           String physicianName,
                           InsurancePlanAndCarrier insurancePlanAndCarrier,
                           List<Specialty> specialties) {
        mCity = city;
        mPhysicianName = physicianName;
        mInsurancePlanAndCarrier = insurancePlanAndCarrier;
        // A null specialties argument leaves the filter with an empty list instead of null.
        if (specialties != null) {
            mSpecialties.addAll(specialties);
        }
    }

    public City getCity() {
        return mCity;
    }

    public String getPhysicianName() {
        return mPhysicianName;
    }

    /**
     * Returns null when no city is set; otherwise builds a new Location on each call with only
     * latitude and longitude copied from the city.
     */
    public Location getLocation() {
        Location location = null;
        if (mCity != null) {
            location = new Location("");
            location.setLatitude(mCity.getLatitude());
            location.setLongitude(mCity.getLongitude());
        }
        return location;
    }

    public InsurancePlanAndCarrier getInsurancePlanAndCarrier() {
        return mInsurancePlanAndCarrier;
    }

    /**
     * Returns a fresh copy on every call, so adding or removing entries in the result does not
     * alter this filter.
     */
    public List<Specialty> getSpecialties() {
        return new ArrayList<Specialty>(mSpecialties);
    }


    //--------------------------------------------------------------------------------
    // Parcelable
    //--------------------------------------------------------------------------------

    public static final Parcelable.Creator<PhysicianFilter> CREATOR =
            new Parcelable.Creator<PhysicianFilter>() {

        public PhysicianFilter createFromParcel(Parcel in) {
            return new PhysicianFilter(in);
        }

        public PhysicianFilter[] newArray(int size) {
            return new PhysicianFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order (city, name, insurance, specialties) must match the reads in the Parcel
        // constructor one for one.
        dest.writeParcelable(mCity, flag);
        dest.writeString(mPhysicianName);
        dest.writeParcelable(mInsurancePlanAndCarrier, flag);
        dest.writeTypedList(mSpecialties);
    }

}
