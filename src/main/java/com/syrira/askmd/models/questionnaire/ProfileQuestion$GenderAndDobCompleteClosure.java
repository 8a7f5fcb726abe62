/*
 * Carries out the isComplete write for the GENDER_AND_DOB case of ProfileQuestion.updateIsComplete
 * when the observable aspect proceeds; args[0] is the target question and args[1] a boxed Boolean
 * unboxed by Conversions.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProfileQuestion$GenderAndDobCompleteClosure extends AroundClosure {
  public ProfileQuestion$GenderAndDobCompleteClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(final Object[] args) {
    ProfileQuestion.setGenderAndDobComplete((com.syrira.askmd.models.questionnaire.ProfileQuestion)state[0], (com.syrira.askmd.models.questionnaire.ProfileQuestion)args[0], Conversions.booleanValue(args[1]));
    return null;
  }
}
