/*
 * Lets the aspect's advice finish the vital statistics assignment by calling
 * ProfileManager$9.vitalStats_aroundBody4 with the state[0] completion and a Profile and
 * VitalStats from arguments.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.VitalStats;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$9$AjcClosure5 extends AroundClosure {
   public ProfileManager$9$AjcClosure5(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager$9.vitalStats_aroundBody4((ProfileManager$9)this.state[0], (Profile)arguments[0], (VitalStats)arguments[1]);
      return null;
   }
}
