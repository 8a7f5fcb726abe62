package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$23$AjcClosure1 extends AroundClosure {
    public ProfileManager$23$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Performs the doctorsState write once the advice proceeds. state[0] is the completion,
        // args[0] the target and args[1] the value.
        ProfileManager$23.doctorsState_aroundBody0((ProfileManager$23) this.state[0], (ProfileManager) args[0], (ProfileManager.DoctorsState) args[1]);
        return null;
    }
}
