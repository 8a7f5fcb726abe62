package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Completion for the secondary profiles fetch. On success it refreshes the profile's list and then
 * records FETCHED on the manager, else FAILED, through the observable properties aspect rather than
 * a plain assignment, and then forwards to the wrapped completion.
 */
class SecondaryProfilesFetchCompletion
    implements ServiceClientCompletion<ResponseResult>
{
    // join points for the observed state field sets
    private static JoinPoint.StaticPart fetchedStateJoinPoint = null;

    private static JoinPoint.StaticPart failedStateJoinPoint = null;

    // fields
    final ProfileManager profileManager;

    private final ServiceClientCompletion completion;


    /**
     * Both join points are built once when the class loads, before any completion can run.
     */
    static
    {
        initJoinPoints();
    }


    SecondaryProfilesFetchCompletion(ProfileManager profileManager, ServiceClientCompletion completion)
    {
        this.profileManager = profileManager;
        this.completion = completion;
    }


    private static void initJoinPoints()
    {
        Factory factory = new Factory("ProfileManager.java", SecondaryProfilesFetchCompletion.class);
        fetchedStateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "secondaryProfilesState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$SecondaryProfilesState"), 638);
        failedStateJoinPoint = factory.makeSJP("field-set",
            factory.makeFieldSig("1", "secondaryProfilesState", "com.syrira.askmd.managers.ProfileManager",
            "com.syrira.askmd.managers.ProfileManager$SecondaryProfilesState"), 650);
    }


    /**
     * A success with no loaded profile counts as a failure. The state becomes FAILED and the
     * forwarded status becomes FAILED, so a caller never sees SUCCESS without a profile.
     */
    @Override
    public void onCompletion(ServiceResultStatus status, int requestedVersion, ResponseResult result)
    {
        // check if successful
        if ((status == ServiceResultStatus.SUCCESS) && (this.profileManager.profile != null))
        {
            // get secondary profiles
            @SuppressWarnings("unchecked")
            List<SecondaryProfile> secondaryProfiles = (List<SecondaryProfile>)result.parameters.get("profile");

            // add to profile
            this.profileManager.profile.secondaryProfiles.clear();

            // If the "profile" parameter is missing, the list stays empty because it was cleared
            // above.
            if (secondaryProfiles != null)
            {
                this.profileManager.profile.secondaryProfiles.addAll(secondaryProfiles);
            }

            // update secondary profiles state via the observable properties aspect, once the list
            // is replaced, so anything fired by this write sees the new list
            ProfileManager.SecondaryProfilesState newState = ProfileManager.SecondaryProfilesState.FETCHED;
            ObservablePropertiesAspect.aspectOf()
                .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this.profileManager,
                newState,
                new SecondaryProfilesFetchedStateClosure(new Object[] { this, this.profileManager, newState }),
                fetchedStateJoinPoint);
        }
        else
        {
            if (this.profileManager.profile == null)
            {
                // The status is overridden only when the profile is missing. Any other non-success
                // status is forwarded unchanged.
                status = ServiceResultStatus.FAILED;
            }

            // update secondary profiles state via the observable properties aspect
            ProfileManager.SecondaryProfilesState newState = ProfileManager.SecondaryProfilesState.FAILED;
            ObservablePropertiesAspect.aspectOf()
                .ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(this.profileManager,
                newState,
                new SecondaryProfilesFailedStateClosure(new Object[] { this, this.profileManager, newState }),
                failedStateJoinPoint);
        }

        // pass onto completion
        if (this.completion != null)
        {
            // This runs after the state change, so the caller sees FETCHED or FAILED already set.
            this.completion.onCompletion(status, requestedVersion, result);
        }
    }


    /**
     * The completion parameter is not read. Only the manager's field is written.
     */
    static final void setSecondaryProfilesStateFetched(SecondaryProfilesFetchCompletion secondaryProfilesFetchCompletion,
        ProfileManager profileManager, ProfileManager.SecondaryProfilesState newValue)
    {
        profileManager.secondaryProfilesState = newValue;
    }


    static final void setSecondaryProfilesStateFailed(SecondaryProfilesFetchCompletion secondaryProfilesFetchCompletion,
        ProfileManager profileManager, ProfileManager.SecondaryProfilesState newValue)
    {
        profileManager.secondaryProfilesState = newValue;
    }

}
