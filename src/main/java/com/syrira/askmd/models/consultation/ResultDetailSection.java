package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.entities.ResultDetailSectionType;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled section of a result's details. It holds either details, nested sections
 * (causeDetailHeaderContents, when containsSubHeaders) or references, as its type implies.
 */
public class ResultDetailSection implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public ResultDetailSectionType type;
    public boolean containsSubHeaders;
    public List<ResultDetail> details;
    // Starts empty, so sections of the same type can be merged into it.
    public List<ResultDetailSection> causeDetailHeaderContents = new ArrayList<>();
    public List<Reference> refContents;

    public ResultDetailSection(final String title) {
        this.title = title;
    }

    private ResultDetailSection(Parcel in) {
        this.title = in.readString();
        this.type = ParcelHelper.readEnum(ResultDetailSectionType.class, in);
        this.containsSubHeaders = ParcelHelper.readBoolean(in);
        this.details = in.createTypedArrayList(ResultDetail.CREATOR);
        this.causeDetailHeaderContents = in.createTypedArrayList(ResultDetailSection.CREATOR);
        this.refContents = in.createTypedArrayList(Reference.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in ResultDetailSection(Parcel) must match this write order. Null lists stay
    // null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        ParcelHelper.writeEnum(this.type, dest);
        ParcelHelper.writeBoolean(this.containsSubHeaders, dest);
        dest.writeTypedList(this.details);
        dest.writeTypedList(this.causeDetailHeaderContents);
        dest.writeTypedList(this.refContents);
    }

    public static final Parcelable.Creator<ResultDetailSection> CREATOR = new Parcelable.Creator<ResultDetailSection>() {
        @Override
        public ResultDetailSection createFromParcel(Parcel in) {
            return new ResultDetailSection(in);
        }

        @Override
        public ResultDetailSection[] newArray(int size) {
            return new ResultDetailSection[size];
        }
    };
}
