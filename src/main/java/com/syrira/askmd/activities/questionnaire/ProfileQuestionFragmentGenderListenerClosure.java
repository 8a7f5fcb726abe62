/*
 * Wraps the gender assignment for the observable-properties advice: run casts args[0] to the
 * question and args[1] to the gender, takes the listener from the saved state, hands them to
 * setGenderAroundBody and returns null.
 */
package com.syrira.askmd.activities.questionnaire;

import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileQuestionFragmentGenderListenerClosure extends AroundClosure
{
    public ProfileQuestionFragmentGenderListenerClosure(Object[] state)
    {
        super(state);
    }

    @Override
    public Object run(Object[] args)
    {
        ProfileQuestionFragmentGenderListener.setGenderAroundBody((ProfileQuestionFragmentGenderListener) state[0], (ProfileQuestion) args[0], (GenderType) args[1]);
        return null;
    }
}
