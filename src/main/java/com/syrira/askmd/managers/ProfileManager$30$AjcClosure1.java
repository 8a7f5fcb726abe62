/*
 * Around closure whose run method does the insuranceProfile write for ProfileManager$30.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$30$AjcClosure1 extends AroundClosure {
    public ProfileManager$30$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The completion instance comes from state[0]; args supplies the Profile and the new
        // InsuranceProfile.
        ProfileManager$30.insuranceProfile_aroundBody0((ProfileManager$30) this.state[0], (Profile) args[0], (InsuranceProfile) args[1]);
        return null;
    }
}
