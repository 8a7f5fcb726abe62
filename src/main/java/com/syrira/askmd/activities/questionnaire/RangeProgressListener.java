/*
 * Turns seek bar movement on a range question into an answer value by adding the question's
 * minimum to the bar's progress. The value is stored in RangeQuestion.value by passing the
 * assignment to ObservablePropertiesAspect's around advice, with RangeValueClosure calling back
 * into assignValue for the actual write. After that the question's answers are applied and the
 * fragment's value label is updated. The static block builds the field-set join point once, before
 * any listener handles a change.
 */
package com.syrira.askmd.activities.questionnaire;

import android.widget.SeekBar;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.questionnaire.RangeQuestion;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RangeProgressListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until the static block runs, and is handed to the aspect with every value change.
     */
    private static JoinPoint.StaticPart valueFieldSet = null;

    final RangeQuestionFragment fragment;

    static {
        initJoinPoints();
    }


    RangeProgressListener(RangeQuestionFragment fragment) {
        this.fragment = fragment;
    }


    // describe the assignment of RangeQuestion.value for the observable aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("RangeQuestionFragment.java", RangeProgressListener.class);
        valueFieldSet = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "value", "com.syrira.askmd.models.questionnaire.RangeQuestion",
                "java.lang.Integer"), 90);
    }


    /**
     * The value is the question's minimum plus the progress, so with minimum 10 and progress 5 the
     * stored value and the label are both 15.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // get typed reference to the question
        RangeQuestion question = (RangeQuestion) fragment._question;
        // set question value through the observable aspect so listeners are notified
        Integer value = question.minimumValue + progress;
        ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
        // Order matters because RangeValueClosure casts state[0] to this listener.
        Object[] state = {this, question, value};
        // The question and the value are passed to the advice as arguments and reach the closure's
        // run as args[0] and args[1].
        aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(question, value,
                new RangeValueClosure(state), valueFieldSet);
        // Called only after the aspect call has returned.
        question.applyAnswers();
        // show selected value
        fragment._valueTextView.setText(String.valueOf(question.minimumValue + progress));
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Does the raw field write and is invoked from RangeValueClosure.run.
     */
    static final void assignValue(RangeProgressListener listener, RangeQuestion question, Integer value) {
        question.value = value;
    }

}
