/*
 * A parcelable pair of an identifier string and a type string, which Specialty writes and reads as
 * a typed list. The Parcel constructor reads the two strings in the order writeToParcel writes
 * them. equals and hashCode depend on exactly these two fields.
 */
package com.syrira.askmd.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialtyTag implements Parcelable {

    public static final Creator<SpecialtyTag> CREATOR = new Creator<SpecialtyTag>() {
        @Override
        public SpecialtyTag createFromParcel(Parcel in) {
            return new SpecialtyTag(in);
        }


        @Override
        public SpecialtyTag[] newArray(int size) {
            return new SpecialtyTag[size];
        }
    };

    private final String mIdentifier;
    private final String mType;


    public SpecialtyTag(final String identifier, final String type) {
        mIdentifier = identifier;
        mType = type;
    }


    public SpecialtyTag(final Parcel in) {
        mIdentifier = in.readString();
        // The order must match writeToParcel: identifier first, then type.
        mType = in.readString();
    }


    public String getIdentifier() {
        return mIdentifier;
    }


    public String getType() {
        return mType;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Adding a field means adding it at the same position here and in the Parcel constructor.
        dest.writeString(mIdentifier);
        dest.writeString(mType);
    }


    /**
     * Tags with the same identifier and type are equal, so a Specialty read back from a parcel
     * equals the one written.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SpecialtyTag tag = (SpecialtyTag) o;

        // Null-safe: two null identifiers count as equal, but a null against a non-null does not;
        // the same holds for type.
        return !(mIdentifier != null ? !mIdentifier.equals(tag.mIdentifier) : tag.mIdentifier != null)
                && !(mType != null ? !mType.equals(tag.mType) : tag.mType != null);
    }


    @Override
    public int hashCode() {
        // For example, identifier "a" with a null type gives 31 * "a".hashCode() + 0 = 31 * 97 =
        // 3007.
        int result = mIdentifier != null ? mIdentifier.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }
}
