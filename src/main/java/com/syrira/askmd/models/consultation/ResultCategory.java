package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of results, e.g. "Common Causes". isOverviewInMgmt marks the overview group of a
 * management topic, which is listed without a heading; isExpanded is the list's show-more state.
 */
public class ResultCategory implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public ArrayList<Result> results = new ArrayList<>();
    public boolean isExpanded;
    public boolean isOverviewInMgmt;

    public ResultCategory(final String name) {
        this.name = name;
    }

    private ResultCategory(Parcel in) {
        this.name = in.readString();
        this.results = in.createTypedArrayList(Result.CREATOR);
        this.isExpanded = ParcelHelper.readBoolean(in);
        this.isOverviewInMgmt = ParcelHelper.readBoolean(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in ResultCategory(Parcel) must match this write order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.results);
        ParcelHelper.writeBoolean(this.isExpanded, dest);
        ParcelHelper.writeBoolean(this.isOverviewInMgmt, dest);
    }

    public static final Parcelable.Creator<ResultCategory> CREATOR = new Parcelable.Creator<ResultCategory>() {
        @Override
        public ResultCategory createFromParcel(Parcel in) {
            return new ResultCategory(in);
        }

        @Override
        public ResultCategory[] newArray(int size) {
            return new ResultCategory[size];
        }
    };
}
