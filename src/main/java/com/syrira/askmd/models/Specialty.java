/*
 * Holds a specialty's identifier, display name, popularity flag and list of SpecialtyTag entries.
 * Instances come from the value constructor, or CREATOR rebuilds them from a Parcel in the exact
 * order that writeToParcel writes the fields. The tag list is copied in and copied out, so callers
 * never hold the internal list. equals and hashCode compare all four fields.
 */
package com.syrira.askmd.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Specialty implements Parcelable {

    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in);
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };
    private final String mIdentifier;
    private final String mName;
    private final boolean mIsPopular;
    /**
     * Starts empty so both constructors only append to it; a null tags argument leaves it empty.
     */
    private final List<SpecialtyTag> mTags = new ArrayList<>();


    public Specialty(final Parcel in) {
        mIdentifier = in.readString();
        mName = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        mIsPopular = in.readByte() != 0;
        // Must stay last to match writeTypedList in writeToParcel; reordering either side misreads
        // the parcel.
        in.readTypedList(mTags, SpecialtyTag.CREATOR);
    }


    public Specialty(final String identifier, final String name, final boolean isPopular, final List<SpecialtyTag> tags) {
        mIdentifier = identifier;
        mName = name;
        mIsPopular = isPopular;
        if (tags != null) {
            mTags.addAll(tags);
        }
    }


    @SuppressWarnings("unused")
    public String getIdentifier() {
        return mIdentifier;
    }


    public String getName() {
        return mName;
    }


    public boolean isPopular() {
        return mIsPopular;
    }


    public List<SpecialtyTag> getTags() {
        // Returns a fresh copy, so a caller's changes never reach this specialty.
        return new ArrayList<>(mTags);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mIdentifier);
        dest.writeString(mName);
        dest.writeByte((byte) (mIsPopular ? 1 : 0));
        dest.writeTypedList(mTags);
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Specialty specialty = (Specialty) o;

        // Each negated clause fails only when one side is null and the other is not, or both are
        // non-null and differ. Tags compare element by element through List.equals, which uses
        // SpecialtyTag.equals.
        return mIsPopular == specialty.mIsPopular
                && !(mIdentifier != null ? !mIdentifier.equals(specialty.mIdentifier) : specialty.mIdentifier != null)
                && !(mName != null ? !mName.equals(specialty.mName) : specialty.mName != null)
                && !(mTags != null ? !mTags.equals(specialty.mTags) : specialty.mTags != null);

    }


    @Override
    public int hashCode() {
        // Combines fields in the same order as equals. For example, a null identifier and name,
        // not popular, and no tags gives ((0*31+0)*31+0)*31+1 = 1, since an empty list hashes to
        // 1.
        int result = mIdentifier != null ? mIdentifier.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mIsPopular ? 1 : 0);
        result = 31 * result + (mTags != null ? mTags.hashCode() : 0);
        return result;
    }
}
