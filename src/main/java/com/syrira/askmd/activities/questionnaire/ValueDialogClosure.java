package com.syrira.askmd.activities.questionnaire;

import com.syrira.askmd.models.questionnaire.Answer;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Performs the plain Answer.text assignment when the observable aspect proceeds with the field
 * set.
 */
public class ValueDialogClosure extends AroundClosure
{
  public ValueDialogClosure(Object[] state)
  {
    super(state);
  }

  // state[0] holds the listener, the arguments hold the answer and the new text
  @Override
  public Object run(Object[] args)
  {
    ValueDialogListener.assignText((ValueDialogListener) state[0], (Answer) args[0], (String) args[1]);
    return null;
  }

}
