/*
 * AspectJ around closure for the birth-date write: run takes the listener from its stored state
 * and the Profile and Date from its own arguments, calls setDateOfBirth, and returns null.
 */
package com.syrira.askmd.activities.healthcheck;

import com.syrira.askmd.models.Profile;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;

public class DateOfBirthSetListener$AjcClosure1 extends AroundClosure { 
    public DateOfBirthSetListener$AjcClosure1(Object[] args) { super(args); }
    public Object run(Object[] args) {
        DateOfBirthSetListener.setDateOfBirth((DateOfBirthSetListener)(state[0]),(Profile) args[0], (Date) args[1]);
        return null; }
}
