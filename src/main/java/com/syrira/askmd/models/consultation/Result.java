/*
 * Holds one result of a consultation: its title, entNo and recNo, symptom counts, link id, cause
 * type, flags and detail sections. It travels as a Parcel and also by Java serialization. The
 * Parcel path uses ParcelHelper for the booleans and the enum and writes the sections as a typed
 * list that ResultDetailSection.CREATOR reads back. The public constructor leaves flagged false
 * and sections empty, so both are set afterwards.
 */
package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.askmd.entities.CauseType;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cause or recommendation of a consultation, identified by its entNo. emergency marks an
 * emergent cause; flagged is the user's own mark, counted in ConsultSummary.numCausesFlagged.
 */
public class Result implements Parcelable, Serializable {
    /**
     * Fixed so serialized copies stay readable by this class while its fields keep the same shape.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public boolean emergency;
    public String entNo;
    public String recNo;
    public int foundSymptoms;
    public int totalSymptoms;
    public String mmpLinkID;
    public CauseType type;
    public boolean flagged;
    /**
     * Replaced rather than filled when read from a Parcel, since createTypedArrayList returns a
     * new list.
     */
    public List<ResultDetailSection> sections = new ArrayList<>();

    public Result(final String title, final boolean emergency, final String entNo, final String recNo,
                  final int foundSymptoms, final int totalSymptoms, final String mmpLinkID, final CauseType type) {
        this.title = title;
        this.emergency = emergency;
        this.entNo = entNo;
        this.recNo = recNo;
        this.foundSymptoms = foundSymptoms;
        this.totalSymptoms = totalSymptoms;
        this.mmpLinkID = mmpLinkID;
        this.type = type;
    }

    private Result(Parcel in) {
        this.title = in.readString();
        // Booleans and the enum go through ParcelHelper on both sides, so its read and write
        // methods must stay paired in the same order as writeToParcel.
        this.emergency = ParcelHelper.readBoolean(in);
        this.entNo = in.readString();
        this.recNo = in.readString();
        this.foundSymptoms = in.readInt();
        this.totalSymptoms = in.readInt();
        this.mmpLinkID = in.readString();
        this.type = ParcelHelper.readEnum(CauseType.class, in);
        this.flagged = ParcelHelper.readBoolean(in);
        // Each section parcels recursively through its own CREATOR, including its nested sections
        // and details.
        this.sections = in.createTypedArrayList(ResultDetailSection.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in Result(Parcel) must match this write order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        ParcelHelper.writeBoolean(this.emergency, dest);
        dest.writeString(this.entNo);
        dest.writeString(this.recNo);
        dest.writeInt(this.foundSymptoms);
        dest.writeInt(this.totalSymptoms);
        dest.writeString(this.mmpLinkID);
        ParcelHelper.writeEnum(this.type, dest);
        ParcelHelper.writeBoolean(this.flagged, dest);
        dest.writeTypedList(this.sections);
    }

    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
