/*
 * AspectJ around closure for the "FEMALE" gender write: run takes the listener from its stored
 * state and the Profile and String from its own arguments, calls setGenderFemale, and returns
 * null.
 */
package com.syrira.askmd.activities.healthcheck;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class GenderDialogClickListener$AjcClosure3 extends AroundClosure { 
    public GenderDialogClickListener$AjcClosure3(Object[] args) { super(args); }
    public Object run(Object[] args) {
        GenderDialogClickListener.setGenderFemale((GenderDialogClickListener)(state[0]),(Profile) args[0], (String) args[1]);
        return null; }
}
