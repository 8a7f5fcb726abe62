/*
 * Represents a NUMBER question whose answers each carry free text. A listener on every answer's
 * text field re-evaluates completeness, which requires all answers to have non-null text.
 * applyAnswers records only the answers with non-empty text, keyed by entNo. The listeners are
 * attached in both constructors because they are transient and not parceled.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.entities.QuestionType;

import java.io.Serializable;
import java.util.List;

public class ValueQuestion extends Question implements Serializable {

    //region Constants
    private static final long serialVersionUID = -1797623304189221203L;
    //endregion


    //region Fields
    public static final Parcelable.Creator<ValueQuestion> CREATOR = new Parcelable.Creator<ValueQuestion>() {
        @Override
        public ValueQuestion createFromParcel(Parcel in) {
            return new ValueQuestion(in);
        }


        @Override
        public ValueQuestion[] newArray(int size) {
            return new ValueQuestion[size];
        }
    };
    // re-evaluates completion whenever an answer reports a change on field 0
    private transient ObservableListener onAnswerChanged = new ObservableListener() {
        @Override
        public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue) {
            switch (field.value()) {
                case Answer.FIELD_TEXT:
                    ValueQuestion.this.updateIsComplete();
                    break;
            }
        }
    };
    //endregion


    //region Constructors
    public ValueQuestion(
        final boolean required,
        final String title,
        final String questionXML,
        final List<Answer> answers,
        final boolean usePreamble) {
        super(QuestionType.NUMBER, required, questionXML, answers, usePreamble);
        this.title = title;

        // Each answer is observed so that editing its text updates isComplete.
        for (Answer answer : this.answers) {
            answer.addObservableListener(this.onAnswerChanged, Answer.FIELD_TEXT);
        }
    }


    private ValueQuestion(Parcel in) {
        super(in);

        // Listeners are lost across parceling, so they are attached again to the restored answers.
        for (Answer answer : this.answers) {
            answer.addObservableListener(this.onAnswerChanged, Answer.FIELD_TEXT);
        }
    }
    //endregion


    //region Methods
    @Override
    protected void updateIsComplete() {
        // An empty string counts as set here, and a question with no answers is complete. For
        // example, answers with texts "5" and null leave it incomplete.
        boolean allSet = true;
        for (Answer answer : this.answers) {
            if (answer.text == null) {
                allSet = false;
                break;
            }
        }
        this.isComplete = allSet;
    }


    @Override
    public void applyAnswers() {
        super.applyAnswers();

        for (Answer answer : this.answers) {
            // Unlike completeness, empty text is skipped here, so only real entries reach
            // answeredEntNoToAnswer.
            if (answer.text != null && !answer.text.isEmpty()) {
                this.answeredEntNoToAnswer.put(answer.entNo, answer);
            }
        }
    }
    //endregion

}
