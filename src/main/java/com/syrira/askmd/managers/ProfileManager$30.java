/*
 * Copies insurance, physician and vital statistics from a service result into the manager's
 * current Profile. On SUCCESS it reads the "insurance", "physician" and "vitalStatistics" entries
 * of result.parameters. It writes them, in that order, to insuranceProfile, physician and
 * vitalStats, and each write goes through the ObservablePropertiesAspect with its own closure
 * class (AjcClosure1, 3 and 5), which calls the matching aroundBody method. The caller's
 * completion is called only on SUCCESS, after all three writes. Any other status changes nothing
 * and skips the completion.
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

class ProfileManager$30 implements ServiceClientCompletion<ResponseResult> {
    /**
     * There is one static part per field-set join point. Each is built once by ajc$preClinit from
     * the static initializer and is handed to the advice with its write.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;

    final ProfileManager this$0;
    private final ServiceClientCompletion val$completion;

    ProfileManager$30(ProfileManager profileManager, ServiceClientCompletion serviceClientCompletion) {
        this.this$0 = profileManager;
        this.val$completion = serviceClientCompletion;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager$30.class);
        // Each signature names the field and its declaring class: insuranceProfile and physician
        // are declared on BaseProfile, and vitalStats on Profile.
        ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "insuranceProfile", "com.syrira.askmd.models.BaseProfile", "com.syrira.askmd.models.InsuranceProfile"), 1289);
        ajc$tjp_1 = factory.makeSJP("field-set", factory.makeFieldSig("1", "physician", "com.syrira.askmd.models.BaseProfile", "com.syrira.askmd.models.ProfilePhysician"), 1290);
        ajc$tjp_2 = factory.makeSJP("field-set", factory.makeFieldSig("1", "vitalStats", "com.syrira.askmd.models.Profile", "com.syrira.askmd.models.VitalStats"), 1291);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
        if (status == ServiceResultStatus.SUCCESS) {
            // this$0.profile is read again before each write, so all three writes go to whatever
            // profile the manager holds at that moment.
            Profile profile = this.this$0.profile;
            // A null from get is cast without error and stored as null. An entry of another type
            // throws ClassCastException, which leaves the fields written before it set and skips
            // the completion.
            InsuranceProfile insuranceProfile = (InsuranceProfile) result.parameters.get("insurance");
            InsuranceProfile insuranceProfile2 = insuranceProfile;
            Object[] objArr = new Object[]{this, profile, insuranceProfile2};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, insuranceProfile2, new ProfileManager$30$AjcClosure1(objArr), ajc$tjp_0);
            profile = this.this$0.profile;
            ProfilePhysician profilePhysician = (ProfilePhysician) result.parameters.get("physician");
            ProfilePhysician profilePhysician2 = profilePhysician;
            Object[] objArr2 = new Object[]{this, profile, profilePhysician2};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, profilePhysician2, new ProfileManager$30$AjcClosure3(objArr2), ajc$tjp_1);
            profile = this.this$0.profile;
            VitalStats vitalStats = (VitalStats) result.parameters.get("vitalStatistics");
            Object[] objArr3 = new Object[]{this, profile, vitalStats};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, vitalStats, new ProfileManager$30$AjcClosure5(objArr3), ajc$tjp_2);
            // This call sits inside the SUCCESS branch, so a failed call never reaches the
            // caller's completion.
            if (this.val$completion != null) {
                this.val$completion.onCompletion(status, responseCode, result);
            }
        }
    }

    static final void insuranceProfile_aroundBody0(ProfileManager$30 completion, Profile profile, InsuranceProfile insuranceProfile) {
        profile.insuranceProfile = insuranceProfile;
    }

    static final void physician_aroundBody2(ProfileManager$30 completion, Profile profile, ProfilePhysician physician) {
        profile.physician = physician;
    }

    static final void vitalStats_aroundBody4(ProfileManager$30 completion, Profile profile, VitalStats vitalStats) {
        profile.vitalStats = vitalStats;
    }
}
