/*
 * Handles the reply to a secondary profile delete. On success the profile is removed from the
 * manager's profile.secondaryProfiles, and on failure that collection is left as it is. Either way
 * secondaryProfilesState is then set to NONE through ObservablePropertiesAspect with a
 * SecondaryProfileDeleteStateClosure. After that the wrapped completion, if present, gets the
 * reply unchanged.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SecondaryProfileDeleteCompletion
    implements ServiceClientCompletion<ResponseResult>
{
    // join point for the observed state field set
    private static JoinPoint.StaticPart stateJoinPoint = null;

    // fields
    final ProfileManager profileManager;

    private final ServiceClientCompletion completion;

    private final SecondaryProfile profileToDelete;


    static
    {
        initJoinPoints();
    }


    SecondaryProfileDeleteCompletion(ProfileManager profileManager, SecondaryProfile secondaryProfile,
        ServiceClientCompletion completion)
    {
        this.profileManager = profileManager;
        this.profileToDelete = secondaryProfile;
        this.completion = completion;
    }


    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileManager.java", SecondaryProfileDeleteCompletion.class);
        stateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "secondaryProfilesState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$SecondaryProfilesState"), 707);
    }


    @Override
    public void onCompletion(ServiceResultStatus status, int requestedVersion, ResponseResult result)
    {
        if (status == ServiceResultStatus.SUCCESS)
        {
            // On this path profile must be non-null, because it is read without a check.
            this.profileManager.profile.secondaryProfiles.remove(this.profileToDelete);
        }

        // update secondary profiles state via the observable properties aspect
        ProfileManager.SecondaryProfilesState newState = ProfileManager.SecondaryProfilesState.NONE;
        ObservablePropertiesAspect.aspectOf()
            .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this.profileManager,
            newState,
            new SecondaryProfileDeleteStateClosure(new Object[] { this, this.profileManager, newState }),
            stateJoinPoint);

        // pass onto completion
        if (this.completion != null)
        {
            this.completion.onCompletion(status, requestedVersion, result);
        }
    }


    /**
     * A plain write of the field, called from SecondaryProfileDeleteStateClosure.run. The first
     * parameter is not read.
     */
    static final void setSecondaryProfilesState(SecondaryProfileDeleteCompletion secondaryProfileDeleteCompletion,
        ProfileManager profileManager, ProfileManager.SecondaryProfilesState newValue)
    {
        profileManager.secondaryProfilesState = newValue;
    }

}
