/*
 * AspectJ around closure through which ProfileManager$7 stores DoctorsState.FETCHED in
 * ProfileManager.doctorsState.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.managers.ProfileManager.DoctorsState;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$7$AjcClosure9 extends AroundClosure {
	public ProfileManager$7$AjcClosure9(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The field changes only if the aspect runs this closure, and run always returns null.
		ProfileManager$7.setDoctorsState((ProfileManager$7) state[0], (ProfileManager) args[0], (DoctorsState) args[1]);
		return null;
	}
}
