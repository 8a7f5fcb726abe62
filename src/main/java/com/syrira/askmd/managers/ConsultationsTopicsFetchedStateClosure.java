/*
 * Carries the FETCHED write for ConsultationsTopicsCompletion. run casts state[0] to that
 * completion and arguments 0 and 1 to the manager and the new ConsultationsState, calls
 * setConsultationsState, and returns null.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ConsultationsTopicsFetchedStateClosure extends AroundClosure
{
    public ConsultationsTopicsFetchedStateClosure(Object[] state)
    {
        super(state);
    }


    @Override
    public Object run(Object[] arguments)
    {
        ConsultationsTopicsCompletion
            .setConsultationsState((ConsultationsTopicsCompletion)this.state[0],
            // this reference
            (ProfileManager)arguments[0],
            (ProfileManager.ConsultationsState)arguments[1]);

        return null;
    }

}
