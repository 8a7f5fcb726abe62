/*
 * Applies the result of a profile details request: on SUCCESS it copies the insurance, physician
 * and vital statistics entries of the response parameters into the manager's current profile, then
 * reports the outcome to an optional Action. Each of the three assignments goes through
 * ObservablePropertiesAspect around advice, together with a closure that performs the actual write
 * and a static join point descriptor naming the field. The descriptors are built once by the
 * static initializer and shared by every instance.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;
import com.syrira.askmd.models.VitalStats;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$9 implements ServiceClientCompletion<com.syrira.askmd.services.syrira.ResponseResult> {
   /**
    * Descriptors for the insuranceProfile, physician and vitalStats field sets, in that order;
    * they stay null until the static initializer runs.
    */
   private static JoinPoint.StaticPart ajc$tjp_0 = null;
   private static JoinPoint.StaticPart ajc$tjp_1 = null;
   private static JoinPoint.StaticPart ajc$tjp_2 = null;
   /**
    * Manager whose profile field is read afresh before each of the three assignments.
    */
   final ProfileManager this$0;
   /**
    * Optional; when null, the outcome is not reported.
    */
   private final Action val$onComplete;

   static {
      // Must run at class load so that the descriptors are non-null when onCompletion passes them
      // to the advice.
      ajc$preClinit();
   }

   ProfileManager$9(ProfileManager manager, Action onComplete) {
      this.this$0 = manager;
      this.val$onComplete = onComplete;
   }

   // Builds the join point descriptors for the observed field assignments.
   private static void ajc$preClinit() {
      Factory factory = new Factory("ProfileManager.java", ProfileManager$9.class);
      ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "insuranceProfile", "com.syrira.askmd.models.BaseProfile", "com.syrira.askmd.models.InsuranceProfile"), 509);
      ajc$tjp_1 = factory.makeSJP("field-set", factory.makeFieldSig("1", "physician", "com.syrira.askmd.models.BaseProfile", "com.syrira.askmd.models.ProfilePhysician"), 510);
      ajc$tjp_2 = factory.makeSJP("field-set", factory.makeFieldSig("1", "vitalStats", "com.syrira.askmd.models.Profile", "com.syrira.askmd.models.VitalStats"), 511);
   }

   @Override
   public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
      // Other statuses leave the profile untouched.
      if(serviceResultStatus == ServiceResultStatus.SUCCESS) {
         Profile insuranceTarget = this.this$0.profile;
         // A value of another type in the insurance entry throws ClassCastException before any
         // field is written.
         InsuranceProfile insuranceProfile = (InsuranceProfile)resultValue.parameters.get("insurance");
         ObservablePropertiesAspect insuranceAspect = ObservablePropertiesAspect.aspectOf();
         // The completion goes first because AjcClosure1 reads it back from state[0]; the profile
         // and the new value follow.
         Object[] insuranceArguments = new Object[]{this, insuranceTarget, insuranceProfile};
         ProfileManager$9$AjcClosure1 insuranceClosure = new ProfileManager$9$AjcClosure1(insuranceArguments);
         // The field changes only if the advice proceeds through the closure, which then runs
         // insuranceProfile_aroundBody0.
         insuranceAspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(insuranceTarget, insuranceProfile, insuranceClosure, ajc$tjp_0);
         Profile physicianTarget = this.this$0.profile;
         ProfilePhysician physician = (ProfilePhysician)resultValue.parameters.get("physician");
         ObservablePropertiesAspect physicianAspect = ObservablePropertiesAspect.aspectOf();
         Object[] physicianArguments = new Object[]{this, physicianTarget, physician};
         ProfileManager$9$AjcClosure3 physicianClosure = new ProfileManager$9$AjcClosure3(physicianArguments);
         physicianAspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(physicianTarget, physician, physicianClosure, ajc$tjp_1);
         Profile vitalStatsTarget = this.this$0.profile;
         // The vitalStats descriptor names Profile as the declaring type, while the other two name
         // BaseProfile.
         VitalStats vitalStats = (VitalStats)resultValue.parameters.get("vitalStatistics");
         ObservablePropertiesAspect vitalStatsAspect = ObservablePropertiesAspect.aspectOf();
         Object[] vitalStatsArguments = new Object[]{this, vitalStatsTarget, vitalStats};
         ProfileManager$9$AjcClosure5 vitalStatsClosure = new ProfileManager$9$AjcClosure5(vitalStatsArguments);
         vitalStatsAspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(vitalStatsTarget, vitalStats, vitalStatsClosure, ajc$tjp_2);
      }

      // Runs for every status and after the three assignments, so callers learn of failures as
      // well as of successes.
      if(this.val$onComplete != null) {
         Action onComplete = this.val$onComplete;
         boolean succeeded;
         // Any status other than SUCCESS counts as a failure.
         if(serviceResultStatus == ServiceResultStatus.SUCCESS) {
            succeeded = true;
         } else {
            succeeded = false;
         }

         onComplete.callback(succeeded);
      }

   }

   /**
    * Performs the plain assignment once the advice proceeds; it is reached through
    * ProfileManager$9$AjcClosure1.run.
    */
   static final void insuranceProfile_aroundBody0(ProfileManager$9 completion, Profile profile, InsuranceProfile insuranceProfile) {
      profile.insuranceProfile = insuranceProfile;
   }

   static final void physician_aroundBody2(ProfileManager$9 completion, Profile profile, ProfilePhysician physician) {
      profile.physician = physician;
   }

   static final void vitalStats_aroundBody4(ProfileManager$9 completion, Profile profile, VitalStats vitalStats) {
      profile.vitalStats = vitalStats;
   }
}
