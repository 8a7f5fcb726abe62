/*
 * Models a height-and-weight question. The constructor derives isChild from the options value,
 * takes the height and weight ranges from the LENGTH and WEIGHT answers, and stores the given
 * units. The question is complete only when height is between 1 and 96 and weight is positive.
 * applyAnswers copies each value into the answer whose parsed entity number matches ENTITY_HEIGHT
 * or ENTITY_WEIGHT and records that answer. The parcel constructor reads fields in the same order
 * that writeToParcel writes them.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.BodyMeasurementQuestionOptions;
import com.syrira.askmd.entities.HeightUnit;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.entities.WeightUnit;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.List;

public class BodyMeasurementQuestion extends Question implements Serializable
{
    private static final long serialVersionUID = -3634436103660809015L;
    /**
     * applyAnswers compares these numbers with each answer's entNo after parsing it as an int.
     */
    public static final int ENTITY_HEIGHT = 16645;
    public static final int ENTITY_WEIGHT = 16647;
    public static final int FIELD_ISCHILD = 4;
    public static final int FIELD_WEIGHT = 5;
    public static final int FIELD_WEIGHT_UNIT = 6;
    public static final int FIELD_HEIGHT = 7;
    public static final int FIELD_HEIGHT_UNIT = 8;
    /**
     * This is the upper bound updateIsComplete applies to height.
     */
    public static final int MAX_HEIGHT_IN_INCHES = 96;

    @ObservableField(FIELD_ISCHILD)
    public boolean isChild;

    @ObservableField(FIELD_WEIGHT)
    public Integer weight;

    @ObservableField(FIELD_WEIGHT_UNIT)
    public WeightUnit weightUnit;

    @ObservableField(FIELD_HEIGHT)
    public Integer height;

    @ObservableField(FIELD_HEIGHT_UNIT)
    public HeightUnit heightUnit;

    /**
     * This value is kept so it can be written to and restored from a Parcel with the other fields.
     */
    protected BodyMeasurementQuestionOptions options;

    /**
     * These ranges stay 0 unless an answer of the matching value type has a non-null maxValue.
     */
    public int minHeightFt;
    public int maxHeightFt;
    public int minWeight;
    public int maxWeight;

    public BodyMeasurementQuestion(boolean required, String title, BodyMeasurementQuestionOptions options, WeightUnit weightUnit, HeightUnit heightUnit, String questionXML, List<Answer> answers, boolean usePreamble)
    {
        // super ctor
        super(QuestionType.BODY_MEASUREMENT, required, questionXML, answers, usePreamble);

        // setup local properties
        this.addRequiredToTitle = false;

        // setup isChild
        switch (options)
        {
            // The switch on a null options value throws NullPointerException before any field is
            // set.
            case HEIGHT_ADULT:
            case WEIGHT_ADULT:
            case HEIGHT_AND_WEIGHT_ADULT:
                this.isChild = false;
                break;
            case WEIGHT_CHILD:
            case HEIGHT_CHILD:
            case HEIGHT_AND_WEIGHT_CHILD:
                this.isChild = true;
                break;
            // Any other options value is treated as an adult.
            default:
                this.isChild = false;
        }

        // get ranges
        for(Answer possibleAnswer:answers)
        {
            // Only a non-null maxValue is checked, but minValue is parsed as well, so it must also
            // be numeric text. If several answers of the same type qualify, the last one wins.
            if(possibleAnswer.maxValue != null && AnswerValueType.LENGTH.equals(possibleAnswer.answerValType))
            {
                this.maxHeightFt = Integer.parseInt(possibleAnswer.maxValue);
                this.minHeightFt = Integer.parseInt(possibleAnswer.minValue);
            }
            else if(possibleAnswer.maxValue != null && AnswerValueType.WEIGHT.equals(possibleAnswer.answerValType))
            {
                this.maxWeight = Integer.parseInt(possibleAnswer.maxValue);
                this.minWeight = Integer.parseInt(possibleAnswer.minValue);
            }
        }

        // set instance data
        this.weightUnit = weightUnit;
        this.heightUnit = heightUnit;
        this.options = options;
        this.title = title;
    }

    @Override
    protected void updateIsComplete()
    {
        // evaluate completeness
        this.isComplete = height != null && height <= MAX_HEIGHT_IN_INCHES && weight != null && height > 0 && weight > 0;
    }

    @Override
    public void applyAnswers()
    {
        super.applyAnswers();

        for(Answer currentAnswer:answers)
        {
            // A non-numeric entNo throws NumberFormatException. An entNo matching neither constant
            // falls through the switch and is not recorded.
            int entNo = Integer.parseInt(currentAnswer.entNo);

            switch(entNo)
            {
                case ENTITY_HEIGHT:
                    // set answer text
                    if(this.height != null)
                    {
                        currentAnswer.text = String.valueOf(this.height);
                    }

                    // The answer is recorded even when height is null, so it keeps whatever text
                    // it already had.
                    this.answeredEntNoToAnswer.put(currentAnswer.entNo, currentAnswer);

                    break;
                case ENTITY_WEIGHT:
                    // set answer text
                    if(this.weight != null)
                    {
                        currentAnswer.text = String.valueOf(this.weight);
                    }

                    // As with height, a null weight still records the answer with its existing
                    // text.
                    this.answeredEntNoToAnswer.put(currentAnswer.entNo, currentAnswer);

                    break;
            }
        }
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags)
    {
        // to parcel
        super.writeToParcel(dest, flags);

        // serialize properties
        ParcelHelper.writeBoolean(this.isChild, dest);
        dest.writeValue(this.weight);
        ParcelHelper.writeEnum(this.weightUnit, dest);
        dest.writeValue(this.height);
        ParcelHelper.writeEnum(this.heightUnit, dest);
        // ParcelHelper.writeEnum is paired with ParcelHelper.readEnum in the same slot on the read
        // side, so the order of these enum writes matters.
        ParcelHelper.writeEnum(this.options, dest);
        // These ints are boxed by writeValue and cast back to Integer and unboxed in the parcel
        // constructor, in this exact order: max before min.
        dest.writeValue(this.maxHeightFt);
        dest.writeValue(this.minHeightFt);
        dest.writeValue(this.maxWeight);
        dest.writeValue(this.minWeight);
    }

    private BodyMeasurementQuestion(Parcel source)
    {
        // super ctor
        super(source);

        // deserialize properties
        this.isChild = ParcelHelper.readBoolean(source);
        this.weight = (Integer)source.readValue(Integer.class.getClassLoader());
        this.weightUnit = ParcelHelper.readEnum(WeightUnit.class, source);
        this.height = (Integer)source.readValue(Integer.class.getClassLoader());
        this.heightUnit = ParcelHelper.readEnum(HeightUnit.class, source);
        // Each read here must stay at the same position as its write in writeToParcel, or later
        // fields shift and casts fail.
        this.options = ParcelHelper.readEnum(BodyMeasurementQuestionOptions.class, source);
        this.maxHeightFt = (Integer)source.readValue(Integer.class.getClassLoader());
        this.minHeightFt = (Integer)source.readValue(Integer.class.getClassLoader());
        this.maxWeight = (Integer)source.readValue(Integer.class.getClassLoader());
        this.minWeight = (Integer)source.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android needs this public static CREATOR to rebuild instances from a Parcel through the
     * private constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BodyMeasurementQuestion> CREATOR = new Parcelable.Creator<BodyMeasurementQuestion>()
    {
        public BodyMeasurementQuestion createFromParcel(Parcel source)
        {
            return new BodyMeasurementQuestion(source);
        }

        public BodyMeasurementQuestion[] newArray(int size)
        {
            return new BodyMeasurementQuestion[size];
        }
    };
}
