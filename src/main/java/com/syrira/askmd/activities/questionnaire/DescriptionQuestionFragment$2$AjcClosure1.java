/*
 * Carries the deferred write of a question's text: run takes the fragment from state[0] and the
 * question and new text from args, calls setQuestionText, and returns null because the write
 * yields no value.
 */
package com.syrira.askmd.activities.questionnaire;

import com.syrira.askmd.models.questionnaire.DescriptionQuestion;

import org.aspectj.runtime.internal.AroundClosure;

public class DescriptionQuestionFragment$2$AjcClosure1 extends AroundClosure {

	public DescriptionQuestionFragment$2$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		DescriptionQuestionFragment fragment = (DescriptionQuestionFragment) state[0];
		DescriptionQuestionFragment.setQuestionText(fragment,
				(DescriptionQuestion) args[0],(String) args[1]);
		return null;
	}

}
