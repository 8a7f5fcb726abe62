/*
 * Restores the profile's previous email when the call does not succeed. On any status other than
 * SUCCESS, it writes the oldEmail captured at construction back to the manager's profile through
 * the ObservablePropertiesAspect, and ProfileManager$5$AjcClosure1 calls email_aroundBody0 to do
 * the assignment. On SUCCESS the email is left as it is. Status, code and result then go to the
 * caller's completion if one was given.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$5 implements ServiceClientCompletion<ResponseResult> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    final ProfileManager this$0;
    private final ServiceClientCompletion val$completion;
    /**
     * This is the value restored on failure; if it is null, null is written to the profile's
     * email.
     */
    private final String val$oldEmail;

    ProfileManager$5(ProfileManager profileManager, String oldEmail, ServiceClientCompletion serviceClientCompletion) {
        this.this$0 = profileManager;
        this.val$oldEmail = oldEmail;
        this.val$completion = serviceClientCompletion;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager$5.class);
        ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "email", "com.syrira.askmd.models.BaseProfile", "java.lang.String"), 383);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
        if (status != ServiceResultStatus.SUCCESS) {
            Profile profile = this.this$0.profile;
            String oldEmail = this.val$oldEmail;
            Object[] objArr = new Object[]{this, profile, oldEmail};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, oldEmail, new ProfileManager$5$AjcClosure1(objArr), ajc$tjp_0);
        }
        // This runs after any rollback, so the caller sees the restored email.
        if (this.val$completion != null) {
            this.val$completion.onCompletion(status, responseCode, result);
        }
    }

    static final void email_aroundBody0(ProfileManager$5 completion, Profile profile, String email) {
        profile.email = email;
    }
}
