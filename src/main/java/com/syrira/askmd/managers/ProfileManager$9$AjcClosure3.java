/*
 * Lets the aspect's advice finish the physician assignment by calling
 * ProfileManager$9.physician_aroundBody2 with the state[0] completion and a Profile and
 * ProfilePhysician from arguments.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$9$AjcClosure3 extends AroundClosure {
   public ProfileManager$9$AjcClosure3(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      // Mismatched argument types throw ClassCastException.
      ProfileManager$9.physician_aroundBody2((ProfileManager$9)this.state[0], (Profile)arguments[0], (ProfilePhysician)arguments[1]);
      return null;
   }
}
