/*
 * Forwards to ProfileManager.consultations_aroundBody16 with the state[0] manager; arguments must
 * hold a ProfileManager and then an ObservableArrayList, otherwise the casts throw
 * ClassCastException.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.util.observing.ObservableArrayList;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure17 extends AroundClosure {
   public ProfileManager$AjcClosure17(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.consultations_aroundBody16((ProfileManager)this.state[0], (ProfileManager)arguments[0], (ObservableArrayList)arguments[1]);
      return null;
   }
}
