/*
 * Wraps the write of a DescriptionQuestion's isComplete field as an around closure; run unboxes
 * the boolean argument and assigns it through setIsComplete.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DescriptionQuestion$AjcClosure1 extends AroundClosure {
	public DescriptionQuestion$AjcClosure1(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		DescriptionQuestion.setIsComplete( (DescriptionQuestion) state[0], (DescriptionQuestion) args[0], Conversions.booleanValue(args[1]));
		return null;
	}
}
