/*
 * AspectJ around closure that ProfileManager$8 hands to the aspect so it can write
 * ProfileState.FETCHED into ProfileManager.state.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.managers.ProfileManager.ProfileState;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$8$AjcClosure1 extends AroundClosure {
	public ProfileManager$8$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// state[0] is the ProfileManager$8 instance that was captured when the closure was built.
		ProfileManager$8.setState((ProfileManager$8) state[0], (ProfileManager) args[0], (ProfileState) args[1]);
		return null;
	}
}
