/*
 * Around closure whose run method calls ProfileManager$7.setFailedState with the instance from
 * state[0] and the manager and ProfileState from args.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$7$AjcClosure11 extends AroundClosure {
    public ProfileManager$7$AjcClosure11(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        ProfileManager$7.setFailedState((ProfileManager$7) this.state[0], (ProfileManager) args[0], (ProfileManager.ProfileState) args[1]);
        return null;
    }
}
