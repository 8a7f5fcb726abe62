/*
 * Forwards a proceeding call to ProfileManager.profile_aroundBody10, passing the manager in
 * state[0] and arguments holding a ProfileManager, then a Profile; other types throw
 * ClassCastException.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure11 extends AroundClosure {
   public ProfileManager$AjcClosure11(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.profile_aroundBody10((ProfileManager)this.state[0], (ProfileManager)arguments[0], (Profile)arguments[1]);
      return null;
   }
}
