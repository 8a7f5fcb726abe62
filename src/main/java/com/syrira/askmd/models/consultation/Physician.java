/*
 * Holds a doctor's identity, contact data, office and accepted insurance plans, and moves between
 * components as a Parcel. writeToParcel writes the nine strings, then the office location as a
 * nested Parcelable and the plans as a typed list; the private Parcel constructor reads them back
 * in that order. getFullName builds the display name from the name parts.
 */
package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.models.InsurancePlanAndCarrier;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor from a physician search or a saved-doctors list. physicianID identifies the doctor to
 * the service; indexID identifies the listing. specialty is a ", "-separated list.
 */
public class Physician implements Parcelable {

    public String physicianID;
    public String indexID;
    public String firstName;
    public String middleInitial;
    public String lastName;
    public String suffix;
    public String specialty;
    public String clinic;
    public String phoneNumber;
    public OfficeLocation officeLocation;
    /**
     * Starts empty rather than null: the Parcel constructor fills this existing list with
     * readTypedList.
     */
    public List<InsurancePlanAndCarrier> insurancePlans = new ArrayList<>();

    /**
     * Leaves every field null except insurancePlans; callers assign the public fields directly.
     */
    public Physician() {
    }

    private Physician(Parcel in) {
        physicianID = in.readString();
        indexID = in.readString();
        firstName = in.readString();
        middleInitial = in.readString();
        lastName = in.readString();
        suffix = in.readString();
        specialty = in.readString();
        clinic = in.readString();
        phoneNumber = in.readString();
        // Uses OfficeLocation's class loader so the nested object can be rebuilt; a null office
        // written by writeParcelable reads back as null.
        officeLocation = in.readParcelable(OfficeLocation.class.getClassLoader());
        in.readTypedList(insurancePlans, InsurancePlanAndCarrier.CREATOR);
    }

    /**
     * First name, middle initial and last name, then ", suffix"; empty parts are left out.
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        // With first "A", middle "B", last "C" and suffix "Jr" the result is "A B C, Jr"; a null
        // middle initial gives "A C, Jr".
        for (String part : new String[]{firstName, middleInitial, lastName}) {
            if (part != null && !part.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ").append(part);
            }
        }
        if (suffix != null && !suffix.isEmpty()) {
            name.append(", ").append(suffix);
        }
        return name.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in Physician(Parcel) must match this write order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(physicianID);
        dest.writeString(indexID);
        dest.writeString(firstName);
        dest.writeString(middleInitial);
        dest.writeString(lastName);
        dest.writeString(suffix);
        dest.writeString(specialty);
        dest.writeString(clinic);
        dest.writeString(phoneNumber);
        dest.writeParcelable(officeLocation, flags);
        dest.writeTypedList(insurancePlans);
    }

    public static final Parcelable.Creator<Physician> CREATOR = new Parcelable.Creator<Physician>() {
        @Override
        public Physician createFromParcel(Parcel in) {
            return new Physician(in);
        }

        @Override
        public Physician[] newArray(int size) {
            return new Physician[size];
        }
    };
}
