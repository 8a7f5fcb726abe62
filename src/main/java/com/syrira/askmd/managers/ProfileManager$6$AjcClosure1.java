/*
 * Around closure whose run method does the postalCode write for ProfileManager$6.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$6$AjcClosure1 extends AroundClosure {
    public ProfileManager$6$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The completion instance comes from state[0]; args supplies the Profile and the postal
        // code String to store.
        ProfileManager$6.postalCode_aroundBody0((ProfileManager$6) this.state[0], (Profile) args[0], (String) args[1]);
        return null;
    }
}
