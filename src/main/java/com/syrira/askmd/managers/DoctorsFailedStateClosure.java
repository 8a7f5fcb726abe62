/*
 * Closure whose run casts state[0] to ProfileManager$23 and its arguments to the manager and a
 * DoctorsState, then calls ProfileManager$23.doctorsState_aroundBody2 and returns null.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class DoctorsFailedStateClosure extends AroundClosure
{
    public DoctorsFailedStateClosure(Object[] state)
    {
        super(state);
    }


    @Override
    public Object run(Object[] arguments)
    {
        ProfileManager$23.doctorsState_aroundBody2((ProfileManager$23)this.state[0],
            // this reference
            (ProfileManager)arguments[0],
            (ProfileManager.DoctorsState)arguments[1]);

        return null;
    }

}
