/*
 * Holds one answer option of a question and the user's reply to it. The engine client fills entNo,
 * description, linkID, hasInfo, answerValType and the min, max and unit bounds from a question's
 * responses. text and note hold what the user gave, and the client sends both back as a finding
 * keyed by entNo. It extends Observable, so listeners can follow text and isChecked, and it
 * crosses a Parcel through the paired constructor and writeToParcel, with booleans and the enum
 * written by ParcelHelper.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;

/**
 * One answer option of a question, keyed by its entNo. Observers listen to text (field 0) and
 * isChecked (field 1).
 */
public class Answer extends Observable implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final int FIELD_TEXT = 0;
    public static final int FIELD_IS_CHECKED = 1;

    /**
     * The engine's entry number as a string; the client sends it as the EntNo attribute of the
     * answer's finding.
     */
    public String entNo;
    @ObservableField(FIELD_TEXT)
    public String text;
    @ObservableField(FIELD_IS_CHECKED)
    public boolean isChecked;
    public String description;
    public String unit;
    public AnswerValueType answerValType;
    public String keywordName;
    /**
     * True when the engine gave the response a link (mmp), whose id is kept in linkID.
     */
    public boolean hasInfo;
    public String linkID;
    /**
     * minValue and maxValue come from the "Value" keyword, split on commas: "0,10,kg" gives "0",
     * "10" and unit "kg".
     */
    public String minValue;
    public String maxValue;
    // Medication names joined by ", "; empty until one is added.
    public String note = "";

    /**
     * Every other field starts unset except note, which starts empty.
     */
    public Answer(final String entNo) {
        this.entNo = entNo;
    }

    private Answer(Parcel in) {
        this.entNo = in.readString();
        this.text = in.readString();
        this.isChecked = ParcelHelper.readBoolean(in);
        this.description = in.readString();
        this.unit = in.readString();
        this.answerValType = ParcelHelper.readEnum(AnswerValueType.class, in);
        this.keywordName = in.readString();
        this.hasInfo = ParcelHelper.readBoolean(in);
        this.linkID = in.readString();
        this.minValue = in.readString();
        this.maxValue = in.readString();
        // note is read last because it is written last; a null note written into a parcel comes
        // back null, not empty.
        this.note = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The read order in Answer(Parcel) must match this write order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entNo);
        dest.writeString(this.text);
        ParcelHelper.writeBoolean(this.isChecked, dest);
        dest.writeString(this.description);
        dest.writeString(this.unit);
        ParcelHelper.writeEnum(this.answerValType, dest);
        dest.writeString(this.keywordName);
        ParcelHelper.writeBoolean(this.hasInfo, dest);
        dest.writeString(this.linkID);
        dest.writeString(this.minValue);
        dest.writeString(this.maxValue);
        dest.writeString(this.note);
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
