/*
 * Handles the Done and Cancel buttons of the gender dialog. Done copies the fragment's pending
 * _gender into the question through ObservablePropertiesAspect's around advice, then calls
 * applyAnswers. The advice gets a ProfileQuestionFragmentGenderListenerClosure that calls
 * setGenderAroundBody to do the write. Any other button resets the fragment's pending value from
 * the question.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.DialogInterface;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileQuestionFragmentGenderListener implements DialogInterface.OnClickListener
{
    /**
     * Description of the gender field write, built once at class load and shared by all instances.
     */
    private static JoinPoint.StaticPart genderSetJoinPoint = null;

    private final ProfileQuestion question;
    final ProfileQuestionFragment fragment;

    static
    {
        initJoinPoints();
    }

    ProfileQuestionFragmentGenderListener(final ProfileQuestionFragment fragment, final ProfileQuestion question)
    {
        this.fragment = fragment;
        this.question = question;
    }

    // describes the assignment of ProfileQuestion.gender for the observable properties aspect
    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileQuestionFragment.java", ProfileQuestionFragmentGenderListener.class);
        genderSetJoinPoint = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "gender", "com.syrira.askmd.models.questionnaire.ProfileQuestion",
                "com.syrira.askmd.entities.GenderType"), 110);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                // set the gender through the aspect so observers are notified
                ProfileQuestion target = question;
                // Reads the fragment's pending pick at click time. If nothing was chosen and none
                // was stored it is null, and that null is what gets written.
                GenderType gender = fragment._gender;
                ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
                Object[] state = {this, target, gender};
                aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(target,
                        gender, new ProfileQuestionFragmentGenderListenerClosure(state), genderSetJoinPoint);
                // applyAnswers follows the write so it sees the new gender.
                question.applyAnswers();
                break;
            }
            // Every which value except BUTTON_POSITIVE lands here, the negative button included.
            default:
                // drop the uncommitted pick so the dialog reopens on the saved gender
                fragment._gender = question.gender;
                break;
        }
    }

    /**
     * The plain assignment the closure runs when the advice proceeds.
     */
    static final void setGenderAroundBody(ProfileQuestionFragmentGenderListener listener, ProfileQuestion question, GenderType gender)
    {
        question.gender = gender;
    }
}
