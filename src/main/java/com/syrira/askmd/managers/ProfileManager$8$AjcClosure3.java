/*
 * AspectJ around closure through which ProfileManager$8 stores the fetched profile in
 * ProfileManager.profile via setProfile.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$8$AjcClosure3 extends AroundClosure {
	public ProfileManager$8$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The target manager and the profile come from the aspect's run arguments.
		ProfileManager$8.setProfile((ProfileManager$8) state[0], (ProfileManager) args[0], (Profile) args[1]);
		return null;
	}
}
