/*
 * Prunes the manager's cached doctors by id, then marks the doctor list as fetched. On SUCCESS it
 * drops from doctors every Physician whose physicianID is in the id list captured at construction.
 * On any status it then sets the manager's doctorsState to FETCHED through the
 * ObservablePropertiesAspect, and ProfileManager$25$AjcClosure1 calls doctorsState_aroundBody0 to
 * do the actual assignment. Last, status, code and result go to the caller's completion if one was
 * given.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$25 implements ServiceClientCompletion<ResponseResult> {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    final ProfileManager this$0;
    private final ServiceClientCompletion val$completion;
    private final List val$removableIds;

    ProfileManager$25(ProfileManager profileManager, List list, ServiceClientCompletion serviceClientCompletion) {
        this.this$0 = profileManager;
        this.val$removableIds = list;
        this.val$completion = serviceClientCompletion;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ProfileManager.java", ProfileManager$25.class);
        ajc$tjp_0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "doctorsState", "com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$DoctorsState"), 934);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
        if (status == ServiceResultStatus.SUCCESS) {
            // Removing through the iterator keeps the walk valid while entries go. For example,
            // doctors with ids 1, 2 and 3 and removable ids [2] leave 1 and 3.
            Iterator<Physician> i = this.this$0.doctors.iterator();
            while (i.hasNext()) {
                if (this.val$removableIds.contains(((Physician) i.next()).physicianID)) {
                    i.remove();
                }
            }
        }
        // FETCHED is set on a failed status too, so the list stays unchanged but still reads as
        // fetched.
        ProfileManager profileManager = this.this$0;
        ProfileManager.DoctorsState fetched = ProfileManager.DoctorsState.FETCHED;
        ProfileManager.DoctorsState doctorsState = fetched;
        Object[] objArr = new Object[]{this, profileManager, doctorsState};
        ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profileManager, doctorsState, new ProfileManager$25$AjcClosure1(objArr), ajc$tjp_0);
        // This runs after the state write, so callers already see FETCHED.
        if (this.val$completion != null) {
            this.val$completion.onCompletion(status, responseCode, result);
        }
    }

    static final void doctorsState_aroundBody0(ProfileManager$25 completion, ProfileManager profileManager, ProfileManager.DoctorsState doctorsState) {
        profileManager.doctorsState = doctorsState;
    }
}
