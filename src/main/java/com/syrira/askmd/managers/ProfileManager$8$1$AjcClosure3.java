/*
 * AspectJ around closure that ProfileManager$8$1 hands to the aspect so it can set the physician
 * on the manager's current profile.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$8$1$AjcClosure3 extends AroundClosure {
	public ProfileManager$8$1$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// state[0] is the ProfileManager$8$1 callback; the profile and physician come from the run
		// arguments.
		ProfileManager$8$1.setPhysician((ProfileManager$8$1) state[0], (Profile) args[0],
							(ProfilePhysician) args[1]);
		return null;
	}
}
