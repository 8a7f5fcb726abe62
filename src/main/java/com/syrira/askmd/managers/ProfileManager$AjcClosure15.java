/*
 * Forwards to ProfileManager.secondaryProfilesState_aroundBody14 with the state[0] manager;
 * arguments must hold a ProfileManager, then a SecondaryProfilesState, or the casts throw
 * ClassCastException.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure15 extends AroundClosure {
   public ProfileManager$AjcClosure15(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.secondaryProfilesState_aroundBody14((ProfileManager)this.state[0], (ProfileManager)arguments[0], (com.syrira.askmd.managers.ProfileManager.SecondaryProfilesState)arguments[1]);
      return null;
   }
}
