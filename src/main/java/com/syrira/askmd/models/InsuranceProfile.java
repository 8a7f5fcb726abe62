/*
 * Pairs a plan-and-carrier value with identification and group strings and carries them through an
 * Android Parcel. writeToParcel writes the nested InsurancePlanAndCarrier first, then
 * identification, then group, and the Parcel constructor reads them back in that order.
 */
package com.syrira.askmd.models;

import android.os.Parcel;
import android.os.Parcelable;

public class InsuranceProfile implements Parcelable {
    private final InsurancePlanAndCarrier mInsurancePlanAndCarrier;
    private final String mIdentification;
    private final String mGroup;

    public InsuranceProfile(InsurancePlanAndCarrier insurancePlanAndCarrier, String identification, String group) {
        mInsurancePlanAndCarrier = insurancePlanAndCarrier;
        mIdentification = identification;
        mGroup = group;
    }

    public InsuranceProfile(Parcel in) {
        // Passing InsurancePlanAndCarrier's class loader lets the Parcel find that class's CREATOR
        // when rebuilding the nested object.
        mInsurancePlanAndCarrier = in.readParcelable(InsurancePlanAndCarrier.class.getClassLoader());
        mIdentification = in.readString();
        mGroup = in.readString();
    }

    public InsurancePlanAndCarrier getInsurancePlanAndCarrier() {
        return mInsurancePlanAndCarrier;
    }

    public String getIdentification() {
        return mIdentification;
    }

    public String getGroup() {
        return mGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The flag is forwarded so the nested object is written under the same conditions as this
        // one.
        parcel.writeParcelable(mInsurancePlanAndCarrier, flag);
        parcel.writeString(mIdentification);
        parcel.writeString(mGroup);
    }

    /**
     * Required by Android under this exact name; rebuilds through the Parcel constructor.
     */
    public static final Creator<InsuranceProfile> CREATOR = new Creator<InsuranceProfile>() {
        @Override
        public InsuranceProfile createFromParcel(Parcel parcel) {
            return new InsuranceProfile(parcel);
        }

        @Override
        public InsuranceProfile[] newArray(int size) {
            return new InsuranceProfile[size];
        }
    };
}
