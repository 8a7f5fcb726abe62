/*
 * Around closure whose run method does the physician write for ProfileManager$30.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$30$AjcClosure3 extends AroundClosure {
    public ProfileManager$30$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The completion instance comes from state[0]; args supplies the Profile and the new
        // ProfilePhysician.
        ProfileManager$30.physician_aroundBody2((ProfileManager$30) this.state[0], (Profile) args[0], (ProfilePhysician) args[1]);
        return null;
    }
}
