/*
 * Forwards to ProfileManager.secondaryProfilesState_aroundBody46 with the state[0] manager;
 * arguments must hold a ProfileManager, then a SecondaryProfilesState, or the casts fail.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure47 extends AroundClosure {
   public ProfileManager$AjcClosure47(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.secondaryProfilesState_aroundBody46((ProfileManager)this.state[0], (ProfileManager)arguments[0], (com.syrira.askmd.managers.ProfileManager.SecondaryProfilesState)arguments[1]);
      return null;
   }
}
