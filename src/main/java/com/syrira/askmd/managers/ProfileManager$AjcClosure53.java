/*
 * Forwards to ProfileManager.doctorsState_aroundBody52 with the state[0] manager plus a
 * ProfileManager and a DoctorsState from arguments, and returns null afterwards.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure53 extends AroundClosure {
   public ProfileManager$AjcClosure53(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.doctorsState_aroundBody52((ProfileManager)this.state[0], (ProfileManager)arguments[0], (com.syrira.askmd.managers.ProfileManager.DoctorsState)arguments[1]);
      return null;
   }
}
