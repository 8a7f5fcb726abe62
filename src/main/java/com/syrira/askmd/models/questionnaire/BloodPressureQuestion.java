/*
 * Models a blood pressure question whose answer is one "systolic/diastolic" pair held in the first
 * answer. The constructor reads the allowed ranges from that answer's min and max strings, splits
 * each on "/", and sets both units to mmHg. The question is complete once both readings are set,
 * and applyAnswers writes the pair back into that answer as text and records it by entity number.
 * The parcel constructor reads fields in the same order that writeToParcel writes them.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.entities.QuestionType;

import java.io.Serializable;
import java.util.List;

public class BloodPressureQuestion extends Question implements Serializable
{
    private static final long serialVersionUID = -491586032463539819L;
    public static final int FIELD_SYSTOLIC = 5;
    private static final int FIELD_SYSTOLIC_UNIT = 6;
    public static final int FIELD_DIASTOLIC = 7;
    private static final int FIELD_DIASTOLIC_UNIT = 8;

    @ObservableField(FIELD_SYSTOLIC)
    public Integer systolic;

    @ObservableField(FIELD_SYSTOLIC_UNIT)
    public String systolicUnit;

    @ObservableField(FIELD_DIASTOLIC)
    public Integer diastolic;

    @ObservableField(FIELD_DIASTOLIC_UNIT)
    public String diastolicUnit;

    public int minSystolic;

    public int maxSystolic;

    public int minDiastolic;

    public int maxDiastolic;

    public BloodPressureQuestion(boolean required, String title, String questionXML, List<Answer> answers, boolean usePreamble)
    {
        // super ctor
        super(QuestionType.BLOOD_PRESSURE, required, questionXML, answers, usePreamble);

        // set prompt
        this.title = title;

        // set min & max values ("systolic/diastolic")
        Answer firstAnswer = answers.get(0);

        // The answers list must hold at least one entry. For example, a maxValue of "250/150"
        // splits to ["250","150"], giving maxSystolic 250 and maxDiastolic 150. A string with no
        // "/" throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String[] maxValues = firstAnswer.maxValue.split("/");
        this.maxSystolic = Integer.parseInt(maxValues[0]);
        this.maxDiastolic = Integer.parseInt(maxValues[1]);

        String[] minValues = firstAnswer.minValue.split("/");
        this.minSystolic = Integer.parseInt(minValues[0]);
        this.minDiastolic = Integer.parseInt(minValues[1]);

        this.systolicUnit = "mmHg";
        this.diastolicUnit = "mmHg";
    }

    /**
     * Only presence is checked here; the min and max ranges play no part in completeness.
     */
    @Override
    protected void updateIsComplete()
    {
        // evaluate completeness
        this.isComplete = (this.systolic != null && this.diastolic != null);
    }

    @Override
    public void applyAnswers()
    {
        // ensure we have at least one answer
        super.applyAnswers();
        // This returns early only when both readings are null. If just one is set, concatenation
        // renders the other as "null", e.g. "120/null".
        if (systolic == null && diastolic == null) return;

        // get answer instance
        Answer currentAnswer = this.answers.get(0);

        // set answer text
        currentAnswer.text = systolic + "/" + diastolic;
        // The map is keyed by entNo, so calling this again replaces the same entry.
        this.answeredEntNoToAnswer.put(currentAnswer.entNo, currentAnswer);
    }

    /***
     * Write to Parcel
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags)
    {
        // to parcel
        super.writeToParcel(dest, flags);

        // serialize properties
        dest.writeValue(this.systolic);
        // The order here must match the reads in the parcel constructor one for one.
        dest.writeValue(this.systolicUnit);
        dest.writeValue(this.diastolic);
        dest.writeValue(this.diastolicUnit);
        // writeValue boxes these ints as Integer, which is why the reader casts to Integer before
        // unboxing.
        dest.writeValue(this.minSystolic);
        dest.writeValue(this.maxSystolic);
        dest.writeValue(this.minDiastolic);
        dest.writeValue(this.maxDiastolic);
    }

    /***
     * Create from Parcel
     */
    private BloodPressureQuestion(android.os.Parcel source)
    {
        // super ctor
        super(source);

        // deserialize properties
        this.systolic = (Integer)source.readValue(Integer.class.getClassLoader());
        this.systolicUnit = (String)source.readValue(String.class.getClassLoader());
        this.diastolic = (Integer)source.readValue(Integer.class.getClassLoader());
        this.diastolicUnit = (String)source.readValue(String.class.getClassLoader());
        // Unboxing a null here would throw, but writeToParcel always writes a boxed int into these
        // four slots.
        this.minSystolic = (Integer)source.readValue(Integer.class.getClassLoader());
        this.maxSystolic = (Integer)source.readValue(Integer.class.getClassLoader());
        this.minDiastolic = (Integer)source.readValue(Integer.class.getClassLoader());
        this.maxDiastolic = (Integer)source.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android needs this public static CREATOR to rebuild instances from a Parcel through the
     * private constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BloodPressureQuestion> CREATOR = new Parcelable.Creator<BloodPressureQuestion>()
    {
        public BloodPressureQuestion createFromParcel(Parcel source)
        {
            return new BloodPressureQuestion(source);
        }

        public BloodPressureQuestion[] newArray(int size)
        {
            return new BloodPressureQuestion[size];
        }
    };
}
