/*
 * Carries the state write for ConsultationDeleteCompletion. run casts state[0] to that completion
 * and arguments 0 and 1 to the manager and the new ConsultationsState, calls
 * setConsultationsState, and returns null.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ConsultationDeleteFetchedStateClosure extends AroundClosure
{
    public ConsultationDeleteFetchedStateClosure(Object[] state)
    {
        super(state);
    }


    @Override
    public Object run(Object[] arguments)
    {
        ConsultationDeleteCompletion
            .setConsultationsState((ConsultationDeleteCompletion)this.state[0],
            // this reference
            (ProfileManager)arguments[0],
            (ProfileManager.ConsultationsState)arguments[1]);

        return null;
    }

}
