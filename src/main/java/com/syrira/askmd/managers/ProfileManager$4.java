/*
 * On a SUCCESS reply, resets the manager's state to PRE_CREATION, writing it through the
 * ObservablePropertiesAspect so the around advice sees the change. ProfileManager$4$AjcClosure1
 * does the assignment by calling state_aroundBody0. Other statuses leave state untouched. In every
 * case, status, response code and result are then passed to the caller's completion when it is not
 * null.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$4 implements ServiceClientCompletion<ResponseResult> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    final ProfileManager this$0;
    private final ServiceClientCompletion val$completion;

    ProfileManager$4(ProfileManager profileManager, ServiceClientCompletion serviceClientCompletion) {
        this.this$0 = profileManager;
        this.val$completion = serviceClientCompletion;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager$4.class);
        ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "state", "com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$ProfileState"), 367);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
        if (status == ServiceResultStatus.SUCCESS) {
            ProfileManager profileManager = this.this$0;
            ProfileManager.ProfileState preCreation = ProfileManager.ProfileState.PRE_CREATION;
            ProfileManager.ProfileState preCreation2 = preCreation;
            // The closure state is ordered this, manager, new value, and the closure reads index 0
            // as the completion instance.
            Object[] objArr = new Object[]{this, profileManager, preCreation2};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profileManager, preCreation2, new ProfileManager$4$AjcClosure1(objArr), ajc$tjp_0);
        }
        // This runs after the state write, so on success callers already observe PRE_CREATION.
        if (this.val$completion != null) {
            this.val$completion.onCompletion(status, responseCode, result);
        }
    }

    static final void state_aroundBody0(ProfileManager$4 completion, ProfileManager profileManager, ProfileManager.ProfileState state) {
        profileManager.state = state;
    }
}
