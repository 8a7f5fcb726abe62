/*
 * Wraps the vital stats assignment on a Profile as an AspectJ around closure, so the observable
 * properties advice decides when the assignment runs.
 */
package com.syrira.askmd.services.syrira;

import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.VitalStats;

import org.aspectj.runtime.internal.AroundClosure;

public class SyriraClient$9$1$1$AjcClosure3 extends AroundClosure {
    public SyriraClient$9$1$1$AjcClosure3(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        // state[0] is the first element of the constructor's array, the completion object.
        SyriraClient$9$1$1 syriraClient$9$1$1 = (SyriraClient$9$1$1) state[0];
        SyriraClient$9$1$1.vitalStats_aroundBody2(syriraClient$9$1$1, (Profile) args[0], (VitalStats) args[1]);
        return null;
    }
}
