/*
 * Forwards a proceeding call to ProfileManager.email_aroundBody34 with the state[0] manager, a
 * Profile and a String taken from arguments.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure35 extends AroundClosure {
   public ProfileManager$AjcClosure35(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.email_aroundBody34((ProfileManager)this.state[0], (Profile)arguments[0], (String)arguments[1]);
      return null;
   }
}
