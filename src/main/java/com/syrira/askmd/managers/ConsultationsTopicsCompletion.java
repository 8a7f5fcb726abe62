/*
 * Finishes a consultations fetch after the topic update check. It ignores the check's status and
 * result and rebuilds the manager's consultation list from the consults captured when the check
 * began. It then sets consultationsState to FETCHED through ObservablePropertiesAspect with a
 * ConsultationsTopicsFetchedStateClosure. It does not call the parent's wrapped completion.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.services.pkc.GetTopicSearchResult;
import com.syrira.askmd.utilities.StringHelper;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConsultationsTopicsCompletion
    implements ServiceClientCompletion<GetTopicSearchResult>
{
    // join point for the observed state field set
    private static JoinPoint.StaticPart fetchedStateJoinPoint = null;

    // fields
    final ConsultationsFetchCompletion parentCompletion;

    /**
     * This is the list the fetch returned. It is held raw and cast to a List of Consultation when
     * read.
     */
    private final List consults;


    static
    {
        initJoinPoints();
    }


    ConsultationsTopicsCompletion(ConsultationsFetchCompletion parentCompletion, List consults)
    {
        this.parentCompletion = parentCompletion;
        this.consults = consults;
    }


    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileManager.java", ConsultationsTopicsCompletion.class);
        fetchedStateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "consultationsState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$ConsultationsState"), 844);
    }


    static final void setConsultationsState(ConsultationsTopicsCompletion consultationsTopicsCompletion,
        ProfileManager profileManager, ProfileManager.ConsultationsState newValue)
    {
        profileManager.consultationsState = newValue;
    }


    @Override
    public void onCompletion(ServiceResultStatus status, int requestedVersion, GetTopicSearchResult result)
    {
        // cleat consultations
        this.parentCompletion.profileManager.consultations.clear();

        // get the consuults that apply to this profile
        for (Consultation consult : (List<Consultation>)this.consults)
        {
            // Keeps a consult whose profileID is null or blank, or names a secondary profile the
            // manager has. Example: IDs null, "a" and "b", with only "a" existing, keep the first
            // two and drop the third.
            if (StringHelper.isNullOrWhitespace(consult.profileID) ||
                this.parentCompletion.profileManager.secondaryProfileExists(consult.profileID))
            {
                this.parentCompletion.profileManager.consultations.add(consult);
            }
        }

        // update consultations state via the observable properties aspect
        ProfileManager manager = this.parentCompletion.profileManager;
        ProfileManager.ConsultationsState newState = ProfileManager.ConsultationsState.FETCHED;
        // FETCHED is written only after the list is rebuilt.
        ObservablePropertiesAspect.aspectOf()
            .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(manager,
            newState,
            new ConsultationsTopicsFetchedStateClosure(new Object[] { this, manager, newState }),
            fetchedStateJoinPoint);
    }

}
