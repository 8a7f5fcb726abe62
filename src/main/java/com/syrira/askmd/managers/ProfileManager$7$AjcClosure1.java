/*
 * Around closure whose run method calls ProfileManager$7.setProfile with the instance from
 * state[0] and the manager and Profile taken from args.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$7$AjcClosure1 extends AroundClosure {
    public ProfileManager$7$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        ProfileManager$7.setProfile((ProfileManager$7) this.state[0], (ProfileManager) args[0], (Profile) args[1]);
        return null;
    }
}
