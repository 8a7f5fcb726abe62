/*
 * Forwards a proceeding call to ProfileManager.state_aroundBody42 with the state[0] manager, then
 * a ProfileManager and a ProfileState from arguments.
 */
package com.syrira.askmd.managers;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure43 extends AroundClosure {
   public ProfileManager$AjcClosure43(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.state_aroundBody42((ProfileManager)this.state[0], (ProfileManager)arguments[0], (com.syrira.askmd.managers.ProfileManager.ProfileState)arguments[1]);
      return null;
   }
}
