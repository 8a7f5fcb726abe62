/*
 * Carries the NONE write for SecondaryProfileDeleteCompletion. run casts state[0] to that
 * completion and arguments 0 and 1 to the manager and the new SecondaryProfilesState, calls
 * setSecondaryProfilesState, and returns null.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class SecondaryProfileDeleteStateClosure extends AroundClosure
{
    public SecondaryProfileDeleteStateClosure(Object[] state)
    {
        super(state);
    }


    @Override
    public Object run(Object[] arguments)
    {
        SecondaryProfileDeleteCompletion
            .setSecondaryProfilesState((SecondaryProfileDeleteCompletion)this.state[0],
            // this reference
            (ProfileManager)arguments[0],
            (ProfileManager.SecondaryProfilesState)arguments[1]);

        return null;
    }

}
