/*
 * Performs the isComplete write for Question.updateIsComplete when the observable aspect proceeds,
 * passing state[0], the target in args[0] and the unboxed Boolean from args[1] to
 * Question.setIsComplete.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class Question$IsCompleteClosure extends AroundClosure {
  public Question$IsCompleteClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(final Object[] args) {
    Question.setIsComplete((com.syrira.askmd.models.questionnaire.Question)state[0], (com.syrira.askmd.models.questionnaire.Question)args[0], Conversions.booleanValue(args[1]));
    return null;
  }
}
