/*
 * Carries the FAILED write for ConsultationsFetchCompletion. run casts state[0] to that completion
 * and arguments 0 and 1 to the manager and the new ConsultationsState, calls
 * setConsultationsStateFailed, and returns null.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ConsultationsFailedStateClosure extends AroundClosure
{
    public ConsultationsFailedStateClosure(Object[] state)
    {
        super(state);
    }


    @Override
    public Object run(Object[] arguments)
    {
        ConsultationsFetchCompletion
            .setConsultationsStateFailed((ConsultationsFetchCompletion)this.state[0],
            // this reference
            (ProfileManager)arguments[0],
            (ProfileManager.ConsultationsState)arguments[1]);

        return null;
    }

}
