/*
 * Wraps the assignment of a ChoiceQuestion's isComplete field as an around closure, so the
 * observable aspect can perform it when its advice proceeds.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChoiceQuestion$AjcClosure1 extends AroundClosure {
	public ChoiceQuestion$AjcClosure1(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		ChoiceQuestion.setIsComplete( (ChoiceQuestion) state[0], (ChoiceQuestion) args[0], Conversions.booleanValue(args[1]));
		return null;
	}
}
