/*
 * Forwards to ProfileManager.applicationState_aroundBody32 with the state[0] manager; arguments
 * must hold an ApplicationManager, then an AppStatus, or the casts fail.
 */
package com.syrira.askmd.managers;

import com.syrira.askmd.entities.AppStatus;

import org.aspectj.runtime.internal.AroundClosure;

public class ProfileManager$AjcClosure33 extends AroundClosure {
   public ProfileManager$AjcClosure33(Object[] arguments) {
      super(arguments);
   }

   @Override
   public Object run(Object[] arguments) {
      ProfileManager.applicationState_aroundBody32((ProfileManager)this.state[0], (ApplicationManager)arguments[0], (AppStatus)arguments[1]);
      return null;
   }
}
