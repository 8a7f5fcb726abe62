package com.syrira.askmd.activities.questionnaire;

import com.syrira.askmd.models.questionnaire.RangeQuestion;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Performs the plain RangeQuestion.value assignment when the observable aspect proceeds with the
 * field set.
 */
public class RangeValueClosure extends AroundClosure
{
  public RangeValueClosure(Object[] state)
  {
    super(state);
  }

  // state[0] holds the listener, the arguments hold the question and the new value
  @Override
  public Object run(Object[] args)
  {
    RangeProgressListener.assignValue((RangeProgressListener) state[0], (RangeQuestion) args[0], (Integer) args[1]);
    return null;
  }

}
