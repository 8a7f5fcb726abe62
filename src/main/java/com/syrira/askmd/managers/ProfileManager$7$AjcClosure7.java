/*
 * AspectJ around closure through which ProfileManager$7 stores ConsultationsState.FETCHED in
 * ProfileManager.consultationsState.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.managers.ProfileManager.ConsultationsState;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$7$AjcClosure7 extends AroundClosure {
	public ProfileManager$7$AjcClosure7(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// args hold the target and value passed to proceed, so the aspect can substitute them.
		ProfileManager$7.setConsultationsState((ProfileManager$7) state[0], (ProfileManager) args[0],
							(ConsultationsState) args[1]);
		return null;
	}
}
