/*
 * Represents a RANGE question holding integer bounds, a description and the value the user chose.
 * It is complete once a value is set. applyAnswers writes that value as text into the first answer
 * and records it by entNo. Its parcel data follows the superclass's data, in a fixed order that
 * the private constructor reads back.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.entities.QuestionType;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({ "UnusedDeclaration", "ValueOfIncrementOrDecrementUsed" })
public class RangeQuestion extends Question implements Serializable {

    //region Constants
    private static final long serialVersionUID = 3302019532713328556L;
    private static final int FIELD_MINIMUMVALUE = 4;
    private static final int FIELD_MAXIMUMVALUE = 5;
    private static final int FIELD_VALUE = 6;
    //endregion


    //region Fields
    public static final Parcelable.Creator<RangeQuestion> CREATOR = new Parcelable.Creator<RangeQuestion>() {
        @Override
        public RangeQuestion createFromParcel(final Parcel in) {
            return new RangeQuestion(in);
        }


        @Override
        public RangeQuestion[] newArray(final int size) {
            return new RangeQuestion[size];
        }
    };
    @ObservableField(FIELD_MINIMUMVALUE)
    public final int minimumValue;
    @ObservableField(FIELD_MAXIMUMVALUE)
    public final int maximumValue;
    public final String description;
    @ObservableField(FIELD_VALUE)
    public Integer value;
    //endregion


    //region Constructors
    public RangeQuestion(final boolean required, final String title, final int minimumValue, final int maximumValue, final String description,
            final String questionXML, final List<Answer> answers, final boolean usePreamble) {
        super(QuestionType.RANGE, required, questionXML, answers, usePreamble);
        this.title = title;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.description = description;
    }
    //endregion


    //region Methods
    @Override
    protected void updateIsComplete() {
        // Bounds are not checked here, so any non-null value marks the question complete.
        this.isComplete = this.value != null;
    }


    @Override
    public void applyAnswers() {
        super.applyAnswers();
        if (this.value != null) {
            // Only the first answer is used, so the answer list must be non-empty whenever a value
            // is set. For example, a value of 7 stores the text "7".
            final Answer range = this.answers.get(0);
            range.text = String.valueOf(this.value);
            this.answeredEntNoToAnswer.put(range.entNo, range);
        }
    }
    //endregion


    //region Parcelable Implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue boxes the ints; the order minimum, maximum, value, description must match the
        // private constructor.
        dest.writeValue(this.minimumValue);
        dest.writeValue(this.maximumValue);
        dest.writeValue(this.value);
        dest.writeValue(this.description);
    }


    private RangeQuestion(Parcel in) {
        super(in);
        this.minimumValue = (Integer)in.readValue(Integer.class.getClassLoader());
        this.maximumValue = (Integer)in.readValue(Integer.class.getClassLoader());
        // A null value is written by writeValue and read back as null, so an unanswered range
        // stays unanswered.
        this.value = (Integer)in.readValue(Integer.class.getClassLoader());
        this.description = (String)in.readValue(String.class.getClassLoader());
    }
    //endregion

}
