/*
 * Forwards a proceeding call to ProfileManager.postalCode_aroundBody36 with the state[0] manager,
 * a Profile and a String taken from arguments.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure37 extends AroundClosure {
   public ProfileManager$AjcClosure37(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.postalCode_aroundBody36((ProfileManager)this.state[0], (Profile)arguments[0], (String)arguments[1]);
      return null;
   }
}
