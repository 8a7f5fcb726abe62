/*
 * AspectJ around closure for the weight write: run takes the listener from its stored state and
 * the Profile and Double from its own arguments, calls setWeightInKg, and returns null.
 */
package com.syrira.askmd.activities.healthcheck;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ClearWeightClickListener$AjcClosure1 extends AroundClosure { 
    public ClearWeightClickListener$AjcClosure1(Object[] args) { super(args); }
    public Object run(Object[] args) {
        ClearWeightClickListener.setWeightInKg((ClearWeightClickListener)(state[0]),(Profile) args[0], (Double) args[1]);
        return null; }
}
