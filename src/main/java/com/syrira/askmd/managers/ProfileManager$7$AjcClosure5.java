/*
 * AspectJ around closure through which ProfileManager$7 writes SecondaryProfilesState.FETCHED into
 * ProfileManager.secondaryProfilesState.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.managers.ProfileManager.SecondaryProfilesState;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$7$AjcClosure5 extends AroundClosure {
	public ProfileManager$7$AjcClosure5(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// state[0] is the ProfileManager$7 callback that was captured when the closure was built.
		ProfileManager$7.setSecondaryProfilesState((ProfileManager$7) state[0], (ProfileManager) args[0], (SecondaryProfilesState) args[1]);
		return null;
	}
}
