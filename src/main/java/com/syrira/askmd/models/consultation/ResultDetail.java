package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.services.pkc.ContribFinding;
import com.syrira.askmd.services.pkc.ResultDetailDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One titled entry of a result section (a finding, a comment or a test), with its descriptions.
 */
public class ResultDetail implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public List<ResultDetailDescription> descriptions;
    public String referenceNums;
    public String linkID;
    // Not parcelled: no screen reads it.
    public List<ContribFinding> contribFindings;

    /**
     * A null list becomes an empty one, since screens iterate the descriptions directly.
     */
    public ResultDetail(final String title, final List<ResultDetailDescription> descriptions) {
        this.title = title;
        this.descriptions = descriptions != null ? descriptions : new ArrayList<ResultDetailDescription>();
    }

    private ResultDetail(Parcel in) {
        this.title = in.readString();
        this.descriptions = in.createTypedArrayList(ResultDetailDescription.CREATOR);
        this.referenceNums = in.readString();
        this.linkID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in ResultDetail(Parcel) must match this write order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.descriptions);
        dest.writeString(this.referenceNums);
        dest.writeString(this.linkID);
    }

    public static final Parcelable.Creator<ResultDetail> CREATOR = new Parcelable.Creator<ResultDetail>() {
        @Override
        public ResultDetail createFromParcel(Parcel in) {
            return new ResultDetail(in);
        }

        @Override
        public ResultDetail[] newArray(int size) {
            return new ResultDetail[size];
        }
    };
}
