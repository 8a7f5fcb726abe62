/*
 * Handles the reply to a consultations fetch. A failed reply sets FAILED. A success with no
 * consultations clears the manager's list and sets FETCHED. A success with consultations hands
 * them to PKCServiceClient with a ConsultationsTopicsCompletion, which later rebuilds the list and
 * sets FETCHED. Each write goes through ObservablePropertiesAspect with a closure whose run calls
 * one of the two setters here. The wrapped completion, if present, then gets the original status,
 * version and result unchanged.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.services.pkc.PKCServiceClient;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConsultationsFetchCompletion
    implements ServiceClientCompletion<ResponseResult>
{
    // join points for the observed state field sets
    private static JoinPoint.StaticPart fetchedStateJoinPoint = null;

    private static JoinPoint.StaticPart failedStateJoinPoint = null;

    // fields
    final ProfileManager profileManager;

    private final ServiceClientCompletion completion;


    static
    {
        initJoinPoints();
    }


    ConsultationsFetchCompletion(ProfileManager profileManager, ServiceClientCompletion completion)
    {
        this.profileManager = profileManager;
        this.completion = completion;
    }


    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileManager.java", ConsultationsFetchCompletion.class);
        fetchedStateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "consultationsState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$ConsultationsState"), 831);
        failedStateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "consultationsState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$ConsultationsState"), 849);
    }


    /**
     * Both setters do the same plain write and ignore their first parameter.
     * ConsultationsFetchedStateClosure calls this one, and ConsultationsFailedStateClosure calls
     * the other.
     */
    static final void setConsultationsStateFetched(ConsultationsFetchCompletion consultationsFetchCompletion,
        ProfileManager profileManager, ProfileManager.ConsultationsState newValue)
    {
        profileManager.consultationsState = newValue;
    }


    static final void setConsultationsStateFailed(ConsultationsFetchCompletion consultationsFetchCompletion,
        ProfileManager profileManager, ProfileManager.ConsultationsState newValue)
    {
        profileManager.consultationsState = newValue;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onCompletion(ServiceResultStatus status, int requestedVersion, ResponseResult result)
    {
        // check if successful
        if (status == ServiceResultStatus.SUCCESS)
        {
            // On success, result must be non-null. Its parameters map should hold a List of
            // Consultation under consults. The cast is unchecked, so a wrong element type fails
            // only when elements are read.
            List<Consultation> consults = (List<Consultation>)result.parameters.get("consults");

            // Null and empty lists take the same path, so an empty reply leaves the manager with
            // no consultations.
            if ((consults != null) && (consults.size() != 0))
            {
                // check for any new topic updates
                PKCServiceClient.getSharedInstance()
                    .checkTopicsUpdateForConsultations(consults, new ConsultationsTopicsCompletion(this, consults));
            }
            else
            {
                // clear consultations
                this.profileManager.consultations.clear();

                // update consultations state via the observable properties aspect
                ProfileManager.ConsultationsState newState = ProfileManager.ConsultationsState.FETCHED;
                ObservablePropertiesAspect.aspectOf()
                    .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this.profileManager,
                    newState,
                    new ConsultationsFetchedStateClosure(new Object[] { this, this.profileManager, newState }),
                    fetchedStateJoinPoint);
            }
        }
        else
        {
            // update consultations state via the observable properties aspect
            ProfileManager.ConsultationsState newState = ProfileManager.ConsultationsState.FAILED;
            ObservablePropertiesAspect.aspectOf()
                .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this.profileManager,
                newState,
                new ConsultationsFailedStateClosure(new Object[] { this, this.profileManager, newState }),
                failedStateJoinPoint);
        }

        // pass onto completion
        if (this.completion != null)
        {
            // In the non-empty case this call does not wait for ConsultationsTopicsCompletion, so
            // the list and state may not be updated yet when the wrapped completion runs.
            this.completion.onCompletion(status, requestedVersion, result);
        }
    }

}
