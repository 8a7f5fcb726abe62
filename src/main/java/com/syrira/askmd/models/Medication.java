/*
 * Describes a medication by name and entity number, with a checked flag, so it can pass between
 * Android components as a Parcelable or through Java serialization. Equality and hash use name and
 * entNo together and handle nulls, so the flag never affects whether two instances match. The
 * private Parcel constructor reads the three fields in the order writeToParcel wrote them.
 */
package com.syrira.askmd.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;

/**
 * A medication by name, with the questionnaire service's entity number (entNo). Two medications
 * are equal when both name and entNo are.
 */
public class Medication implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public final String name;
    private final String entNo;
    /**
     * Set through setChecked and carried through a Parcel, but left out of equals and hashCode.
     */
    private boolean checked;

    public Medication(String name, String entNo) {
        this.name = name;
        this.entNo = entNo;
    }

    private Medication(Parcel in) {
        name = in.readString();
        entNo = in.readString();
        checked = ParcelHelper.readBoolean(in);
    }

    public String getName() {
        return name;
    }

    public String getEntNo() {
        return entNo;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Medication)) {
            return false;
        }
        Medication medication = (Medication) other;
        return (name == null ? medication.name == null : name.equals(medication.name))
                && (entNo == null ? medication.entNo == null : entNo.equals(medication.entNo));
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 times the name's hash plus the entNo's hash, using zero
        // for a null, so equal medications hash alike; for example, a null name and a null entNo
        // give 0.
        return 31 * (name == null ? 0 : name.hashCode()) + (entNo == null ? 0 : entNo.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Medication(Parcel).
        dest.writeString(name);
        dest.writeString(entNo);
        ParcelHelper.writeBoolean(checked, dest);
    }

    public static final Creator<Medication> CREATOR = new Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel parcel) {
            return new Medication(parcel);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };
}
