/*
 * Around closure whose run method does the vitalStats write for ProfileManager$30.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.VitalStats;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$30$AjcClosure5 extends AroundClosure {
    public ProfileManager$30$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The completion instance comes from state[0]; args supplies the Profile and the new
        // VitalStats.
        ProfileManager$30.vitalStats_aroundBody4((ProfileManager$30) this.state[0], (Profile) args[0], (VitalStats) args[1]);
        return null;
    }
}
