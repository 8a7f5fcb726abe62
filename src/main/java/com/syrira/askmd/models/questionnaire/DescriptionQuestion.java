/*
 * Models a free-text question that holds one typed text and a fixed watermark. updateIsComplete
 * sets isComplete from whether any text is present. applyAnswers copies the text into the first
 * answer and records that answer by entNo when the text is non-empty. Both writes go through the
 * observable aspect, using closures and field-set join points that the static block builds before
 * any instance exists. The Parcel write and read both handle the base fields first, then text,
 * then watermark.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.utilities.StringHelper;

import java.io.Serializable;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class DescriptionQuestion extends Question implements Serializable {

    private static final long serialVersionUID = 1L;

    private static JoinPoint.StaticPart isCompleteFieldSet;
    private static JoinPoint.StaticPart answerTextFieldSet;

    static {
        initJoinPoints();
    }

    public static final Parcelable.Creator<DescriptionQuestion> CREATOR = new Parcelable.Creator<DescriptionQuestion>() {

        public DescriptionQuestion createFromParcel(Parcel source) {
            return new DescriptionQuestion(source);
        }

        public DescriptionQuestion[] newArray(int size) {
            return new DescriptionQuestion[size];
        }
    };

    //region ObservableProperties
    private final static int TEXT = 4;

    @ObservableField(TEXT)
    public String text;

    private final static int WATERMARK = 5;

    @ObservableField(WATERMARK)
    public final String watermark;
    //endregion

    private static void initJoinPoints() {
        Factory factory = new Factory("DescriptionQuestion.java", DescriptionQuestion.class);
        isCompleteFieldSet = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"),
                50);
        answerTextFieldSet = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                59);
    }

    public DescriptionQuestion(boolean isRequired, String title, List<Answer> answers, String watermark, String entityNumber, boolean displayAllAnswers) {
        super(QuestionType.DESCRIPTION, isRequired, entityNumber, answers, displayAllAnswers);

        this.title = title;
        this.watermark = watermark;
    }

    static final void setIsComplete(DescriptionQuestion question, DescriptionQuestion target, boolean isComplete) {
        target.isComplete = isComplete;
    }

    protected void updateIsComplete () {
        // Only null counts as missing: an empty string makes the question complete, while
        // applyAnswers records only non-empty text.
        boolean isComplete = text != null;

        // the field is set through the observable aspect so listeners get notified
        ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
        Object value = Conversions.booleanObject(isComplete);
        Object[] state = {this, this, Conversions.booleanObject(isComplete)};
        aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this, value,
                new DescriptionQuestion$AjcClosure1(state), isCompleteFieldSet);
    }

    @Override
    public void applyAnswers () {
        super.applyAnswers();

        // With no answers there is nothing to carry the text, so nothing is written or recorded.
        if(!answers.isEmpty()) {
            Answer answer = answers.get(0);
            ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
            // The closure takes the answer and text from the arguments its run receives; state
            // holds the question, answer and text in that order.
            Object[] state = {this, answer, text};
            aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(answer, text,
                    new DescriptionQuestion$AjcClosure3(state), answerTextFieldSet);

            // Null or empty text is not recorded, although the first answer's text has already
            // been overwritten with it.
            if(!StringHelper.isNullOrEmpty(text))
                this.answeredEntNoToAnswer.put(answer.entNo, answer);
        }
    }

    static final void setAnswerText(DescriptionQuestion question, Answer answer, String text) {
        answer.text = text;
    }

    public void writeToParcel(Parcel dest,
                              int flags) {

        super.writeToParcel(dest, flags);

        // Order must match the Parcel constructor: text, then watermark, after the base fields.
        dest.writeValue(text);

        dest.writeValue(watermark);
    }

    private DescriptionQuestion(Parcel in) {
        super(in);

        text = (String)in.readValue(String.class.getClassLoader());

        watermark = (String)in.readValue(String.class.getClassLoader());
    }
}
