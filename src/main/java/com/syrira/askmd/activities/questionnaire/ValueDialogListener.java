/*
 * Handles the number chosen in a ValuePickerDialog for a single Answer and stores it as that
 * answer's text by passing the assignment to ObservablePropertiesAspect's around advice.
 * ValueDialogClosure calls assignText to perform the actual write. Afterwards, applyAnswers runs
 * on the fragment's question. The static block creates the field-set join point for Answer.text
 * once, when the class loads.
 */
package com.syrira.askmd.activities.questionnaire;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.models.questionnaire.Answer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ValueDialogListener implements ValuePickerDialog.OnValueSetListener
{

    private static JoinPoint.StaticPart textFieldSet = null;

    final ValueQuestionFragment fragment;
    /**
     * Set at construction, so every value picked through this listener goes to this one answer.
     */
    private final Answer answer;

    static {
        initJoinPoints();
    }

    ValueDialogListener(ValueQuestionFragment fragment, Answer answer) {
        this.fragment = fragment;
        this.answer = answer;
    }


    // describe the assignment of Answer.text for the observable aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ValueQuestionFragment.java", ValueDialogListener.class);
        textFieldSet = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                53);
    }


    /**
     * Plain field write, invoked from ValueDialogClosure.run.
     */
    static final void assignText(ValueDialogListener listener, Answer answer, String text) {
        answer.text = text;
    }


    @Override
    public void onValueSet(int value)
    {
        // set the property through the observable aspect so listeners are notified
        Answer target = answer;
        // The picked value is stored as text, so 72 becomes "72".
        String text = Integer.toString(value);
        ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
        // state[0] must be this listener, because ValueDialogClosure casts it back to
        // ValueDialogListener.
        Object[] state = {this, target, text};
        aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(target, text,
                new ValueDialogClosure(state), textFieldSet);

        // run end of questionnaire logic on the question
        fragment._question.applyAnswers();
    }
}
