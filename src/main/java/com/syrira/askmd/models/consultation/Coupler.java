/*
 * Carries a coupler's number, names, revision and progress between components, either as a Parcel
 * through CREATOR or by Java serialization. The private Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: couplerNo, name, shortName, rev, progress.
 */
package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A questionnaire engine topic ("coupler"): its number, name, short name, revision and progress.
 */
public class Coupler implements Parcelable, Serializable {
    /**
     * Kept fixed so the serialized form stays readable by this class while its fields keep the
     * same shape.
     */
    private static final long serialVersionUID = 1L;

    public int couplerNo;
    public String name;
    public String shortName;
    public String rev;
    public int progress;

    public Coupler(final int couplerNo, final String name, final String shortName, final String rev, final int progress) {
        this.couplerNo = couplerNo;
        this.name = name;
        this.shortName = shortName;
        this.rev = rev;
        this.progress = progress;
    }

    /**
     * Reached only through CREATOR; swapping two reads of the same kind would put values in the
     * wrong fields, e.g. shortName into name.
     */
    private Coupler(Parcel in) {
        this.couplerNo = in.readInt();
        this.name = in.readString();
        this.shortName = in.readString();
        this.rev = in.readString();
        this.progress = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.couplerNo);
        dest.writeString(this.name);
        dest.writeString(this.shortName);
        dest.writeString(this.rev);
        dest.writeInt(this.progress);
    }

    public static final Parcelable.Creator<Coupler> CREATOR = new Parcelable.Creator<Coupler>() {
        @Override
        public Coupler createFromParcel(Parcel in) {
            return new Coupler(in);
        }

        @Override
        public Coupler[] newArray(int size) {
            return new Coupler[size];
        }
    };
}
