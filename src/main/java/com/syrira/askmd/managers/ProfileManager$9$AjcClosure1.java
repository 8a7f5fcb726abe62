/*
 * Lets ObservablePropertiesAspect advice finish the insurance assignment: run calls
 * ProfileManager$9.insuranceProfile_aroundBody0 with the completion from state[0] and the profile
 * and InsuranceProfile from arguments.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$9$AjcClosure1 extends AroundClosure {
   public ProfileManager$9$AjcClosure1(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager$9.insuranceProfile_aroundBody0((ProfileManager$9)this.state[0], (Profile)arguments[0], (InsuranceProfile)arguments[1]);
      // Returns null because the assignment yields no value.
      return null;
   }
}
