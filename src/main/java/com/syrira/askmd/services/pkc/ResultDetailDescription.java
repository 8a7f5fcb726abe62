/*
 * Holds one description paragraph of a result detail together with the reference numbers it cites,
 * kept as a single string. The paragraph crosses a Parcel through the private constructor and
 * writeToParcel. Both write and read title first and referenceNums second. The class is also
 * Serializable under a fixed version.
 */
package com.syrira.askmd.services.pkc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One description paragraph of a result detail with the reference numbers it cites, e.g. "1, 3".
 */
public class ResultDetailDescription implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Despite its name, title holds the paragraph's text.
     */
    public String title;
    /**
     * Kept as display text rather than parsed numbers.
     */
    public String referenceNums;

    public ResultDetailDescription(final String title, final String referenceNums) {
        this.title = title;
        this.referenceNums = referenceNums;
    }

    /**
     * Reads in writeToParcel's order; adding a field means changing both methods the same way.
     */
    private ResultDetailDescription(Parcel in) {
        this.title = in.readString();
        this.referenceNums = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.referenceNums);
    }

    public static final Parcelable.Creator<ResultDetailDescription> CREATOR = new Parcelable.Creator<ResultDetailDescription>() {
        @Override
        public ResultDetailDescription createFromParcel(Parcel in) {
            return new ResultDetailDescription(in);
        }

        @Override
        public ResultDetailDescription[] newArray(int size) {
            return new ResultDetailDescription[size];
        }
    };
}
