package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Handles the doctors fetch result. On success it replaces the cached doctors and then sets
 * doctorsState to FETCHED, else to FAILED, and then calls the caller's completion if one was given.
 */
class ProfileManager$23 implements ServiceClientCompletion<ResponseResult> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;

    final ProfileManager this$0;
    private final ServiceClientCompletion val$completion;

    ProfileManager$23(ProfileManager profileManager, ServiceClientCompletion serviceClientCompletion) {
        this.this$0 = profileManager;
        this.val$completion = serviceClientCompletion;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager$23.class);
        ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "doctorsState", "com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$DoctorsState"), 874);
        ajc$tjp_1 = factory.makeSJP("field-set", factory.makeFieldSig("1", "doctorsState", "com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$DoctorsState"), 883);
    }

    static {
        // The join-point descriptors must exist before onCompletion passes them to the aspect.
        ajc$preClinit();
    }

    @Override
    public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
        if (status == ServiceResultStatus.SUCCESS) {
            ProfileManager profileManager = this.this$0;
            ProfileManager.DoctorsState fetched = ProfileManager.DoctorsState.FETCHED;
            ProfileManager.DoctorsState doctorsState = fetched;
            // The "physician" entry must be an ArrayList or absent. Any other type throws
            // ClassCastException here.
            List doctors = (ArrayList) result.parameters.get("physician");
            // The list is cleared first, so a missing entry leaves doctors empty rather than
            // stale.
            this.this$0.doctors.clear();
            if (doctors != null) {
                this.this$0.doctors.addAll(doctors);
            }
            Object[] objArr = new Object[]{this, profileManager, doctorsState};
            // FETCHED is set once the list is replaced, so observers read the new doctors. The write
            // goes through the aspect's around advice, which runs the closure to perform it. A plain
            // field assignment would skip that advice.
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profileManager, doctorsState, new DoctorsFetchedStateClosure(objArr), ajc$tjp_0);
        } else {
            ProfileManager profileManager2 = this.this$0;
            ProfileManager.DoctorsState failed = ProfileManager.DoctorsState.FAILED;
            ProfileManager.DoctorsState doctorsState2 = failed;
            Object[] objArr2 = new Object[]{this, profileManager2, doctorsState2};
            ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profileManager2, doctorsState2, new DoctorsFailedStateClosure(objArr2), ajc$tjp_1);
        }
        if (this.val$completion != null) {
            this.val$completion.onCompletion(status, responseCode, result);
        }
    }

    static final void doctorsState_aroundBody0(ProfileManager$23 completion, ProfileManager profileManager, ProfileManager.DoctorsState doctorsState) {
        profileManager.doctorsState = doctorsState;
    }

    static final void doctorsState_aroundBody2(ProfileManager$23 completion, ProfileManager profileManager, ProfileManager.DoctorsState doctorsState) {
        profileManager.doctorsState = doctorsState;
    }
}
