/*
 * Wraps writing the joined other-medication names into an Answer's text field, delegating to
 * MedicationQuestion.setAnswerText when the observable aspect proceeds.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;

public class MedicationQuestion$AjcClosure1 extends AroundClosure {
	public MedicationQuestion$AjcClosure1(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		MedicationQuestion.setAnswerText( (MedicationQuestion) state[0], (Answer) args[0], (java.lang.String) args[1]);
		return null;
	}
}
