/*
 * Wraps WhoQuestion's isComplete assignment as an AspectJ around-closure, whose run writes the
 * boolean in args[1] onto the WhoQuestion in args[0].
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SetIsCompleteClosure extends AroundClosure {
	public SetIsCompleteClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		WhoQuestion.setIsComplete((WhoQuestion) state[0], (WhoQuestion) args[0], Conversions.booleanValue(args[1]));
		return null;
	}
}
