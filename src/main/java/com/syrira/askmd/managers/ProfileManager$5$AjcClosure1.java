/*
 * Around closure whose run method does the email write for ProfileManager$5.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$5$AjcClosure1 extends AroundClosure {
    public ProfileManager$5$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The completion instance comes from state[0]; args supplies the Profile and the email
        // String to store.
        ProfileManager$5.email_aroundBody0((ProfileManager$5) this.state[0], (Profile) args[0], (String) args[1]);
        return null;
    }
}
