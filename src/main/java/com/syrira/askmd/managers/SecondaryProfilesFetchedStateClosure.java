/*
 * Carries the FETCHED write for SecondaryProfilesFetchCompletion. run casts state[0] to that
 * completion and arguments 0 and 1 to the manager and the new SecondaryProfilesState, calls
 * setSecondaryProfilesStateFetched, and returns null.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class SecondaryProfilesFetchedStateClosure extends AroundClosure
{
    public SecondaryProfilesFetchedStateClosure(Object[] state)
    {
        super(state);
    }


    @Override
    public Object run(Object[] arguments)
    {
        SecondaryProfilesFetchCompletion
            .setSecondaryProfilesStateFetched((SecondaryProfilesFetchCompletion)this.state[0],
            // this reference
            (ProfileManager)arguments[0],
            (ProfileManager.SecondaryProfilesState)arguments[1]);

        return null;
    }

}
