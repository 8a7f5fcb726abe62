/*
 * Performs the Answer.text assignment for a non-empty Value or FValValue in
 * XMLParser.parseFndInfo: run casts its arguments to Answer and String, calls setTextBody4 and
 * returns null.
 */
package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.questionnaire.Answer;

import org.aspectj.runtime.internal.AroundClosure;

/** 
 * Auto-generated closure targetting the "text" property of Answer.
 */
public class AnswerTextClosure5 extends AroundClosure {

	public AnswerTextClosure5(Object[] state) {

		super(state);
	}

	public Object run(Object[] arguments) {

		XMLParser.setTextBody4((Answer) arguments[0], (String) arguments[1]);
		return null;
	}
}
