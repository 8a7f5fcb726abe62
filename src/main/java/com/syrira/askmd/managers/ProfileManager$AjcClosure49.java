/*
 * Forwards to ProfileManager.consultationsState_aroundBody48 with the state[0] manager plus a
 * ProfileManager and a ConsultationsState from arguments, and returns null afterwards.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure49 extends AroundClosure {
   public ProfileManager$AjcClosure49(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.consultationsState_aroundBody48((ProfileManager)this.state[0], (ProfileManager)arguments[0], (com.syrira.askmd.managers.ProfileManager.ConsultationsState)arguments[1]);
      return null;
   }
}
