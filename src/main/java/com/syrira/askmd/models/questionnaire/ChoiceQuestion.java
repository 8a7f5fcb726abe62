/*
 * Models a choice question whose completion is recomputed whenever an answer's checked state
 * changes. The full and Parcel constructors attach a listener to each answer, and that listener
 * calls updateIsComplete. updateIsComplete counts checked answers against minChoices and writes
 * isComplete through the observable aspect, using a closure and a field-set join point that the
 * static block prepares once. applyAnswers records the checked answers by entNo. The Parcel write
 * and read both handle the base fields first, then minChoices, then maxChoices.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ChoiceQuestion extends Question implements Parcelable, Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Describes the field-set join point for the boolean Question.isComplete; the static block
     * builds it once, before any instance can call updateIsComplete, and every write there passes
     * it to the aspect.
     */
    private static JoinPoint.StaticPart isCompleteFieldSet;

    static {
        initJoinPoints();
    }

    public int maxChoices;

    private int minChoices;

    /**
     * Kept out of Java serialization. The full and Parcel constructors register it on each answer, and
     * finalize removes it again.
     */
    private final transient ObservableListener onAnswerChanged = new ObservableListener() {
        
        @Override
        public void onObservableChanged(Object target, ObservableField property,
                                        String propertyName, Object oldValue, Object newValue) {

            // Only check-state changes affect completion; events for any other answer property
            // fall through the switch and are ignored.
            switch (property.value()) {
            case Answer.FIELD_IS_CHECKED:
                updateIsComplete();
                break;
            }
        }
    };

    public static final Creator<ChoiceQuestion> CREATOR = new Creator<ChoiceQuestion>() {
        
        public ChoiceQuestion createFromParcel(Parcel source) {
            return new ChoiceQuestion(source);
        }
        
        public ChoiceQuestion[] newArray(int size) {
            return new ChoiceQuestion[size];
        }
    };

    private static void initJoinPoints() {
        Factory factory = new Factory("ChoiceQuestion.java", ChoiceQuestion.class);
        isCompleteFieldSet = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"),
                93);
    }

    public ChoiceQuestion() {
    }

    public ChoiceQuestion(Parcel in) {
        super(in);
        // Reads must follow writeToParcel's order: base fields, then minChoices, then maxChoices;
        // each boxed Integer is unboxed on assignment.
        minChoices = (Integer) in.readValue(Integer.class.getClassLoader());
        maxChoices = (Integer) in.readValue(Integer.class.getClassLoader());

        for (Answer answer : this.answers) {
            answer.addObservableListener(onAnswerChanged,
                    Answer.FIELD_IS_CHECKED);
        }
    }

    public ChoiceQuestion(QuestionType questionType, boolean isRequired, String title) {
        super(questionType, isRequired);
        this.title = title;
        minChoices = 0;
        // With minChoices 0 any checked count passes, so updateIsComplete always yields true; the
        // question type comes from the caller rather than from maxChoices.
        maxChoices = -1;
        answers =  new ArrayList<>();
    }

    public ChoiceQuestion(boolean isRequired, String title, int minChoices, int maxChoices, String entityNumber, List<Answer> answers, boolean displayAllAnswers) {

        // A maxChoices of exactly 1 makes the question SINGLE_CHOICE; any other value, including 0
        // or -1, makes it MULTIPLE_CHOICE.
        super(maxChoices == 1 ? QuestionType.SINGLE_CHOICE : QuestionType.MULTIPLE_CHOICE, isRequired, entityNumber, answers, displayAllAnswers);

        this.title = title;
        this.minChoices = minChoices;
        this.maxChoices = maxChoices;

        for (Answer answer : this.answers) {
            answer.addObservableListener(onAnswerChanged,
                    Answer.FIELD_IS_CHECKED);
        }
    }

    protected void finalize() throws Throwable {

        for (Answer answer : answers) {
            answer.removeObservableListener(onAnswerChanged,
                    Answer.FIELD_IS_CHECKED);
        }

        super.finalize();
    }

    protected void updateIsComplete() {

        int checkedCount = 0;
        for (Answer answer : answers) {
            if (answer.isChecked) {
                checkedCount ++;
            }
        }

        // For example, with minChoices 2 and one checked answer, 1 >= 2 is false; checking a
        // second answer makes it true.
        boolean isComplete = checkedCount >= this.minChoices;

        // the field is set through the observable aspect so listeners get notified
        ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
        Object value = Conversions.booleanObject(isComplete);
        // The closure reads the question from state[0]; the target and the boxed boolean it writes
        // come from the arguments its run receives.
        Object[] state = {this, this, Conversions.booleanObject(isComplete)};
        aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this, value,
                new ChoiceQuestion$AjcClosure1(state), isCompleteFieldSet);
    }

    /**
     * Performs the plain assignment to isComplete on behalf of the closure.
     */
    static final void setIsComplete(ChoiceQuestion question, ChoiceQuestion target, boolean isComplete) {
        target.isComplete = isComplete;
    }

    public void applyAnswers() {
        super.applyAnswers();

        // Adds each checked answer under its entNo after the base class runs; a later answer with
        // the same entNo replaces an earlier one.
        for(Answer answer : answers) {
            if(answer.isChecked)
                answeredEntNoToAnswer.put(answer.entNo, answer);
        }
    }

    // region Parcelable Implementation
    public void writeToParcel(Parcel dest,
                              int flags) {

        super.writeToParcel(dest, flags);
        // Written after the base fields, minChoices before maxChoices, matching the Parcel
        // constructor's reads.
        dest.writeValue(minChoices);
        dest.writeValue(maxChoices);
    }
    //endregion
}
