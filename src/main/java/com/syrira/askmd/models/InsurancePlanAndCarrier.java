/*
 * Immutable value that pairs a plan id and name with a carrier id and name, can be built from
 * separate carrier and plan objects, and travels through an Android Parcel. writeToParcel writes
 * the four strings in a fixed order that the Parcel constructor reads back in the same order, so
 * the two must always change together. equals and hashCode both cover all four fields with
 * null-safe checks, which keeps them consistent when instances are used as keys or in sets.
 */
package com.syrira.askmd.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds information about both an insurance plan and the insurance carrier that provides it.
 */
public class InsurancePlanAndCarrier implements Parcelable {

    private final String mPlanId;
    private final String mPlanName;
    private final String mCarrierId;
    private final String mCarrierName;

    public InsurancePlanAndCarrier(String planId, String planName, String carrierId, String carrierName) {
        mPlanId = planId;
        mPlanName = planName;
        mCarrierId = carrierId;
        mCarrierName = carrierName;
    }

    /**
     * Copies the four strings once, so later changes to the plan or carrier objects do not reach
     * this instance; a null carrier or plan throws NullPointerException on field access.
     */
    public InsurancePlanAndCarrier(InsuranceCarrier carrier, InsurancePlan plan) {
        mPlanId = plan.identifier;
        mPlanName = plan.name;
        mCarrierId = carrier.identifier;
        mCarrierName = carrier.name;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public String getCarrierId() {
        return mCarrierId;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    //--------------------------------------------------------------------------------
    // Parcelable
    //--------------------------------------------------------------------------------

    public static final Parcelable.Creator<InsurancePlanAndCarrier> CREATOR =
            new Parcelable.Creator<InsurancePlanAndCarrier>() {

        // Android locates this through the public static field named CREATOR; it delegates to the
        // Parcel constructor below.
        public InsurancePlanAndCarrier createFromParcel(Parcel in) {
            return new InsurancePlanAndCarrier(in);
        }

        public InsurancePlanAndCarrier[] newArray(int size) {
            return new InsurancePlanAndCarrier[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Order is plan id, plan name, carrier id, carrier name; it must match the reads in the Parcel
     * constructor exactly, or fields come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mPlanId);
        dest.writeString(mPlanName);
        dest.writeString(mCarrierId);
        dest.writeString(mCarrierName);
    }

    /**
     * Reads in the same order writeToParcel wrote; writeString and readString carry null through,
     * so null fields survive the round trip.
     */
    public InsurancePlanAndCarrier(Parcel in) {
        mPlanId = in.readString();
        mPlanName = in.readString();
        mCarrierId = in.readString();
        mCarrierName = in.readString();
    }

    //--------------------------------------------------------------------------------
    // Object
    //--------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain one, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InsurancePlanAndCarrier that = (InsurancePlanAndCarrier) o;

        // Each field comparison treats two nulls as equal and null versus non-null as different.
        if (mPlanId != null ? !mPlanId.equals(that.mPlanId) : that.mPlanId != null) {
            return false;
        }
        if (mPlanName != null ? !mPlanName.equals(that.mPlanName) : that.mPlanName != null) {
            return false;
        }
        if (mCarrierId != null ? !mCarrierId.equals(that.mCarrierId) : that.mCarrierId != null) {
            return false;
        }
        return mCarrierName != null ? mCarrierName.equals(that.mCarrierName) : that.mCarrierName == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination in field order, with null adding 0; for example, if
        // only the carrier name is set with hash h, the result is 31·(31·(31·0+0)+0)+h, which is
        // just h.
        int result = mPlanId != null ? mPlanId.hashCode() : 0;
        result = 31 * result + (mPlanName != null ? mPlanName.hashCode() : 0);
        result = 31 * result + (mCarrierId != null ? mCarrierId.hashCode() : 0);
        result = 31 * result + (mCarrierName != null ? mCarrierName.hashCode() : 0);
        return result;
    }
}
