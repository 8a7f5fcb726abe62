/*
 * Wraps writing a string into an Answer's text field, so the observable aspect can perform it
 * through DescriptionQuestion.setAnswerText.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;

public class DescriptionQuestion$AjcClosure3 extends AroundClosure {
	public DescriptionQuestion$AjcClosure3(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		DescriptionQuestion.setAnswerText( (DescriptionQuestion) state[0], (Answer) args[0], (java.lang.String) args[1]);
		return null;
	}
}
