package com.syrira.askmd.managers;

import com.syrira.askmd.models.SyriraToken;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Forwards to syriraToken_aroundBody0 when the advice proceeds. Arguments must be a
 * SettingsManager, then a SyriraToken.
 */
public class ProfileManager$AjcClosure1 extends AroundClosure {
   public ProfileManager$AjcClosure1(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.syriraToken_aroundBody0((ProfileManager)this.state[0], (SettingsManager)arguments[0], (SyriraToken)arguments[1]);
      return null;
   }
}
