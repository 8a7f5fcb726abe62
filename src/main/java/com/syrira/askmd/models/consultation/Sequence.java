/*
 * Holds one step of a topic's question sequence, as parsed from a QstSequence element. It can be
 * passed in a Parcel, where the private constructor reads back seqNo, name and qst in the same
 * order writeToParcel writes them, or stored through Java serialization.
 */
package com.syrira.askmd.models.consultation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One step of a topic's question sequence (a Seq element): its number, name and question.
 */
public class Sequence implements Parcelable, Serializable {
    /**
     * A fixed version, so stored copies still deserialize as long as the fields keep their names
     * and types.
     */
    private static final long serialVersionUID = 1L;

    public int seqNo;
    public String name;
    public int qst;

    public Sequence(final int seqNo, final String name, final int qst) {
        this.seqNo = seqNo;
        this.name = name;
        this.qst = qst;
    }

    /**
     * Reads the int, the string and the int in writeToParcel's order; changing either method alone
     * shifts every later field.
     */
    private Sequence(Parcel in) {
        this.seqNo = in.readInt();
        this.name = in.readString();
        this.qst = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.seqNo);
        dest.writeString(this.name);
        dest.writeInt(this.qst);
    }

    public static final Parcelable.Creator<Sequence> CREATOR = new Parcelable.Creator<Sequence>() {
        @Override
        public Sequence createFromParcel(Parcel in) {
            return new Sequence(in);
        }

        @Override
        public Sequence[] newArray(int size) {
            return new Sequence[size];
        }
    };
}
