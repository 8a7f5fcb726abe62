/*
 * Performs the actual write of an Answer's text when the observable aspect proceeds: state[0]
 * holds the owning ProfileQuestion, args[0] the Answer and args[1] the new String.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileQuestion$AnswerTextClosure extends AroundClosure {
  public ProfileQuestion$AnswerTextClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(final Object[] args) {
    ProfileQuestion.setAnswerText((com.syrira.askmd.models.questionnaire.ProfileQuestion)state[0], (com.syrira.askmd.models.questionnaire.Answer)args[0], (java.lang.String)args[1]);
    return null;
  }
}
