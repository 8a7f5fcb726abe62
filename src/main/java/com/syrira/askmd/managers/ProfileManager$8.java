/*
 * First step of a three-call chain that loads an account's profile. On SUCCESS it sets the manager
 * state to FETCHED, stores the returned profile and stamps its fetch date. It then requests
 * medical information for the same account with ProfileManager$8$1 as the callback, and that step
 * in turn requests the user record through ProfileManager$8$1$1. On failure it sets the state to
 * FAILED and calls the caller's completion at once. Each field write goes through
 * ObservablePropertiesAspect with a closure that calls back into the static setters below.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.managers.ProfileManager.ProfileState;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$8 implements ServiceClientCompletion<ResponseResult> {
	/**
	 * joinPoint0 and joinPoint2 both describe ProfileManager.state, one for the FETCHED write and
	 * one for the FAILED write.
	 */
	private static JoinPoint.StaticPart joinPoint0 = null;
	private static JoinPoint.StaticPart joinPoint1 = null;
	private static JoinPoint.StaticPart joinPoint2 = null;
	final ProfileManager profileManager;
	private final String accountId;
	/**
	 * Caller's callback, which may be null. It is passed down the chain and called by whichever
	 * step ends it.
	 */
	private final ServiceClientCompletion completion;

	ProfileManager$8(ProfileManager profileManager, String accountId, ServiceClientCompletion completion) {
		this.profileManager = profileManager;
		this.accountId = accountId;
		this.completion = completion;
	}

	// Describes the observed field writes passed to the aspect.
	private static void initJoinPoints() {
		Factory factory = new Factory("ProfileManager.java", ProfileManager$8.class);
		joinPoint0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "state",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$ProfileState"), 458);
		joinPoint1 = factory.makeSJP("field-set", factory.makeFieldSig("1", "profile",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.models.Profile"), 459);
		joinPoint2 = factory.makeSJP("field-set", factory.makeFieldSig("1", "state",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$ProfileState"), 494);
	}

	@Override
	public void onCompletion(ServiceResultStatus result, int statusCode, ResponseResult response) {
		if (result == ServiceResultStatus.SUCCESS) {
			ProfileManager manager = this.profileManager;
			// The state becomes FETCHED before the new profile is written, so at that moment the
			// profile field still holds its previous value.
			ProfileState profileState = ProfileState.FETCHED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, profileState, new ProfileManager$8$AjcClosure1(new Object[] { this, manager, profileState }), joinPoint0);
			manager = this.profileManager;
			Profile profile = (Profile) response.parameters.get("profile");
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, profile, new ProfileManager$8$AjcClosure3(new Object[] { this, manager, profile }), joinPoint1);
			// Checked because the profile field may be null after the write above.
			if (this.profileManager.profile != null)
				this.profileManager.profile.lastProfileFetchDate = new Date();
			// On success the caller's completion is not called here; it travels on to
			// ProfileManager$8$1.
			this.profileManager._client.getMedicalInfoWithCompletion(this.accountId,
					new ProfileManager$8$1(this, this.accountId, this.completion));
		} else {
			ProfileManager manager = this.profileManager;
			ProfileState profileState2 = ProfileState.FAILED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, profileState2, new ProfileManager$8$AjcClosure5(new Object[] { this, manager, profileState2 }), joinPoint2);
			if (this.completion != null)
				this.completion.onCompletion(result, statusCode, response);
		}
	}

	/**
	 * These are the closure targets: each writes one ProfileManager field directly.
	 */
	static final void setState(ProfileManager$8 instance, ProfileManager profileManager, ProfileState state) {
		profileManager.state = state;
	}

	static final void setProfile(ProfileManager$8 instance, ProfileManager profileManager, Profile profile) {
		profileManager.profile = profile;
	}

	static final void setFailedState(ProfileManager$8 instance, ProfileManager profileManager, ProfileState state) {
		profileManager.state = state;
	}

	static {
		// Runs after the join point fields' null initializers because static initialization
		// follows textual order.
		initJoinPoints();
	}
}
