/*
 * Wraps the date-of-birth assignment so the observable-properties advice can run it: run takes the
 * question and date from its args array and the listener from the saved state, then writes the
 * field.
 */
package com.syrira.askmd.activities.questionnaire;

import com.syrira.askmd.models.questionnaire.ProfileQuestion;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileQuestionFragmentDateListenerClosure extends AroundClosure
{
    public ProfileQuestionFragmentDateListenerClosure(Object[] state)
    {
        super(state);
    }

    @Override
    public Object run(Object[] args)
    {
        ProfileQuestionFragmentDateListener.setDateOfBirthAroundBody((ProfileQuestionFragmentDateListener) state[0], (ProfileQuestion) args[0], (Date) args[1]);
        return null;
    }
}
