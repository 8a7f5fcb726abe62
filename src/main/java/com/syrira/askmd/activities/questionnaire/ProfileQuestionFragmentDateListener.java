/*
 * Commits a date picked in the date-of-birth dialog to a ProfileQuestion. onDateSet builds the
 * date, then routes the field assignment through ObservablePropertiesAspect's around advice. It
 * passes the static join point describing that write and a
 * ProfileQuestionFragmentDateListenerClosure whose run calls setDateOfBirthAroundBody to do the
 * actual write. Only after the assignment does it call applyAnswers on the question.
 */
package com.syrira.askmd.activities.questionnaire;

import android.widget.DatePicker;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;

import java.util.Calendar;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileQuestionFragmentDateListener implements DatePickerDialog.OnDateSetListener
{
    /**
     * Description of the dateOfBirth field write, created once by the static initializer when the
     * class loads and shared by every instance.
     */
    private static JoinPoint.StaticPart dateOfBirthSetJoinPoint = null;

    private final ProfileQuestion question;
    final ProfileQuestionFragment fragment;

    static
    {
        initJoinPoints();
    }

    ProfileQuestionFragmentDateListener(final ProfileQuestionFragment fragment, final ProfileQuestion question)
    {
        this.fragment = fragment;
        this.question = question;
    }

    // describes the assignment of ProfileQuestion.dateOfBirth for the observable properties aspect
    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileQuestionFragment.java", ProfileQuestionFragmentDateListener.class);
        dateOfBirthSetJoinPoint = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "dateOfBirth", "com.syrira.askmd.models.questionnaire.ProfileQuestion",
                "java.util.Date"), 162);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Calendar.getInstance starts from the current moment and only year, month and day are
        // replaced, so the time of day stays at the current clock time, unlike the midnight values
        // the fragment builds. monthOfYear goes into Calendar.MONTH unchanged because both count
        // January as 0.
        final Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.set(Calendar.YEAR, year);
        dateOfBirth.set(Calendar.MONTH, monthOfYear);
        dateOfBirth.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // set the date of birth through the aspect so observers are notified
        ProfileQuestion target = question;
        Date time = dateOfBirth.getTime();
        ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
        // state[0] is this listener, which the closure hands on; the question and date also go to
        // the advice separately as its target and value.
        Object[] state = {this, target, time};
        aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(target, time,
                new ProfileQuestionFragmentDateListenerClosure(state), dateOfBirthSetJoinPoint);
        // Runs after the write so applyAnswers sees the new date.
        question.applyAnswers();
    }

    /**
     * Performs the plain field assignment when the closure runs.
     */
    static final void setDateOfBirthAroundBody(ProfileQuestionFragmentDateListener listener, ProfileQuestion question, Date dateOfBirth)
    {
        question.dateOfBirth = dateOfBirth;
    }
}
