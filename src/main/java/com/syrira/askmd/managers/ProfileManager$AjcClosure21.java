/*
 * Forwards to ProfileManager.doctors_aroundBody20 with the state[0] manager; arguments must hold a
 * ProfileManager, then an ObservableArrayList, or the casts throw ClassCastException.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.util.observing.ObservableArrayList;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure21 extends AroundClosure {
   public ProfileManager$AjcClosure21(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.doctors_aroundBody20((ProfileManager)this.state[0], (ProfileManager)arguments[0], (ObservableArrayList)arguments[1]);
      return null;
   }
}
