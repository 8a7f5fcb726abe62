/*
 * Forwards to ProfileManager.doctorsState_aroundBody8 with the state[0] manager plus a
 * ProfileManager and a DoctorsState from arguments, and returns null afterwards.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure9 extends AroundClosure {
   public ProfileManager$AjcClosure9(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.doctorsState_aroundBody8((ProfileManager)this.state[0], (ProfileManager)arguments[0], (com.syrira.askmd.managers.ProfileManager.DoctorsState)arguments[1]);
      return null;
   }
}
