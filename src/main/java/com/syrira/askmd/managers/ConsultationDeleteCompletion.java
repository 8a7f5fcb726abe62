/*
 * Handles the reply to one consultation delete that belongs to a batch. Each reply bumps a shared
 * processed counter, and a success also bumps a shared deleted counter. A failure puts the
 * consultation back through ProfileManager.insert. When the processed count equals the batch size,
 * consultationsState is set to FETCHED through ObservablePropertiesAspect with a
 * ConsultationDeleteFetchedStateClosure. Only after that is the wrapped completion told SUCCESS or
 * FAILED.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConsultationDeleteCompletion
    implements ServiceClientCompletion<ResponseResult>
{
    // join point for the observed state field set
    private static JoinPoint.StaticPart fetchedStateJoinPoint = null;

    // fields
    final ProfileManager profileManager;

    private final ServiceClientCompletion completion;

    private final Consultation consultation;

    /**
     * Single-element arrays serve as counters, so every completion built with the same arrays
     * updates one tally instead of a private copy.
     */
    private final int[] consultationsProcessed;

    private final int[] consultationsDeleted;

    /**
     * Batch size; the final step runs only when the processed counter equals it exactly.
     */
    private final int numConsultationsToDelete;


    static
    {
        initJoinPoints();
    }


    ConsultationDeleteCompletion(ProfileManager profileManager, int[] consultationsProcessed,
        int[] consultationsDeleted, Consultation consultation, int numConsultationsToDelete, ServiceClientCompletion completion)
    {
        this.profileManager = profileManager;
        this.consultationsProcessed = consultationsProcessed;
        this.consultationsDeleted = consultationsDeleted;
        this.consultation = consultation;
        this.numConsultationsToDelete = numConsultationsToDelete;
        this.completion = completion;
    }


    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileManager.java", ConsultationDeleteCompletion.class);
        fetchedStateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "consultationsState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$ConsultationsState"), 758);
    }


    /**
     * A plain write of the field; the first parameter is not read.
     */
    static final void setConsultationsState(ConsultationDeleteCompletion consultationDeleteCompletion,
        ProfileManager profileManager, ProfileManager.ConsultationsState newValue)
    {
        profileManager.consultationsState = newValue;
    }


    @Override
    public void onCompletion(ServiceResultStatus status, int requestedVersion, ResponseResult result)
    {
        // Counted before the status check, so failed deletes also move the batch toward its end.
        // Example: with 3 to delete and replies SUCCESS, FAILED, SUCCESS, processed ends at 3 and
        // deleted at 2, so the wrapped completion gets FAILED.
        this.consultationsProcessed[0]++;

        if (status == ServiceResultStatus.SUCCESS)
        {
            this.consultationsDeleted[0]++;
        }
        else
        {
            // the delete failed, re-add the consultation
            this.profileManager.insert(this.consultation);
        }


        // check if we have processed all consultations
        if (this.consultationsProcessed[0] == this.numConsultationsToDelete)
        {
            // update consultations state via the observable properties aspect
            ProfileManager.ConsultationsState newState = ProfileManager.ConsultationsState.FETCHED;
            // FETCHED is written whether or not every delete succeeded, and before the wrapped
            // completion runs. That completion must be non-null, because it is called without a
            // check.
            ObservablePropertiesAspect.aspectOf()
                .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this.profileManager,
                newState,
                new ConsultationDeleteFetchedStateClosure(new Object[] { this, this.profileManager, newState }),
                fetchedStateJoinPoint);

            // check if all consultations were deleted successfully
            if (this.consultationsDeleted[0] == this.numConsultationsToDelete)
            {
                // pass success onto completion
                this.completion.onCompletion(ServiceResultStatus.SUCCESS, 0, null);
            }
            else
            {
                // pass failed onto completion
                this.completion.onCompletion(ServiceResultStatus.FAILED, 0, null);
            }
        }
    }

}
