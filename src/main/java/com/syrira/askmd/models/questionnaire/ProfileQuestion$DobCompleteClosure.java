/*
 * Carries out the isComplete write for the DOB case of ProfileQuestion.updateIsComplete when the
 * observable aspect proceeds; args[0] is the target question and args[1] a boxed Boolean that
 * Conversions unboxes.
 */
package com.syrira.askmd.models.questionnaire;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProfileQuestion$DobCompleteClosure extends AroundClosure {
  public ProfileQuestion$DobCompleteClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(final Object[] args) {
    ProfileQuestion.setDobComplete((com.syrira.askmd.models.questionnaire.ProfileQuestion)state[0], (com.syrira.askmd.models.questionnaire.ProfileQuestion)args[0], Conversions.booleanValue(args[1]));
    return null;
  }
}
