/*
 * Restores the profile's previous postal code when the call does not succeed. On any status other
 * than SUCCESS, it writes the oldPostalCode captured at construction back to the manager's profile
 * through the ObservablePropertiesAspect, and ProfileManager$6$AjcClosure1 calls
 * postalCode_aroundBody0 to do the assignment. On SUCCESS the value is left as it is. Status, code
 * and result then go to the caller's completion if one was given.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$6 implements ServiceClientCompletion<ResponseResult> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    final ProfileManager this$0;
    private final ServiceClientCompletion val$completion;
    /**
     * This is the value restored on failure; if it is null, null is written to the profile's
     * postalCode.
     */
    private final String val$oldPostalCode;

    ProfileManager$6(ProfileManager profileManager, String oldPostalCode, ServiceClientCompletion serviceClientCompletion) {
        this.this$0 = profileManager;
        this.val$oldPostalCode = oldPostalCode;
        this.val$completion = serviceClientCompletion;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager$6.class);
        ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "postalCode", "com.syrira.askmd.models.Profile", "java.lang.String"), 400);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
        if (status != ServiceResultStatus.SUCCESS) {
            Profile profile = this.this$0.profile;
            String oldPostalCode = this.val$oldPostalCode;
            Object[] objArr = new Object[]{this, profile, oldPostalCode};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, oldPostalCode, new ProfileManager$6$AjcClosure1(objArr), ajc$tjp_0);
        }
        // This runs after any rollback, so the caller sees the restored postal code.
        if (this.val$completion != null) {
            this.val$completion.onCompletion(status, responseCode, result);
        }
    }

    static final void postalCode_aroundBody0(ProfileManager$6 completion, Profile profile, String postalCode) {
        profile.postalCode = postalCode;
    }
}
