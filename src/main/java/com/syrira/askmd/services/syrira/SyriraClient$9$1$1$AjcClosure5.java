/*
 * Wraps the insurance assignment on a Profile as an AspectJ around closure, so the observable
 * properties advice decides when the assignment runs.
 */
package com.syrira.askmd.services.syrira;

import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class SyriraClient$9$1$1$AjcClosure5 extends AroundClosure {
    public SyriraClient$9$1$1$AjcClosure5(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        // state[0] is the first element of the constructor's array, the completion object.
        SyriraClient$9$1$1 syriraClient$9$1$1 = (SyriraClient$9$1$1) state[0];
        SyriraClient$9$1$1.insuranceProfile_aroundBody4(syriraClient$9$1$1, (Profile) args[0], (InsuranceProfile) args[1]);
        return null;
    }
}
