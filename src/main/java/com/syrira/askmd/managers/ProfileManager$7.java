/*
 * Handles a profile-related service result for ProfileManager. When the result is SUCCESS and
 * response.success is set, it hands the returned profile to the aspect as a write of
 * ProfileManager.profile, sets the profile, secondary profiles, consultations and doctors states
 * to FETCHED, and records the fetch times; otherwise it sets only the profile state to FAILED.
 * Each write goes through ObservablePropertiesAspect together with a closure that calls the
 * matching static setter below, and the caller's completion runs last on both paths.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.managers.ProfileManager.ConsultationsState;
import com.syrira.askmd.managers.ProfileManager.DoctorsState;
import com.syrira.askmd.managers.ProfileManager.ProfileState;
import com.syrira.askmd.managers.ProfileManager.SecondaryProfilesState;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$7 implements ServiceClientCompletion<ResponseResult> {
	/**
	 * These are static descriptors of the observed field writes, filled by initJoinPoints from the
	 * static block at the end of the class. joinPoint1 and joinPoint5 both describe
	 * ProfileManager.state: one goes with the FETCHED write and the other with the FAILED write.
	 */
	private static JoinPoint.StaticPart joinPoint0 = null;
	private static JoinPoint.StaticPart joinPoint1 = null;
	private static JoinPoint.StaticPart joinPoint2 = null;
	private static JoinPoint.StaticPart joinPoint3 = null;
	private static JoinPoint.StaticPart joinPoint4 = null;
	private static JoinPoint.StaticPart joinPoint5 = null;
	final ProfileManager profileManager;
	private final ServiceClientCompletion completion;

	ProfileManager$7(ProfileManager profileManager, ServiceClientCompletion completion) {
		this.profileManager = profileManager;
		this.completion = completion;
	}

	// Describes the observed field writes passed to the aspect.
	private static void initJoinPoints() {
		// The factory ties every descriptor to this class, and each makeSJP records a field-set of
		// the named ProfileManager field with its declared type.
		Factory factory = new Factory("ProfileManager.java", ProfileManager$7.class);
		joinPoint0 = factory.makeSJP("field-set", factory.makeFieldSig("1", "profile",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.models.Profile"), 420);
		joinPoint1 = factory.makeSJP("field-set", factory.makeFieldSig("1", "state",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$ProfileState"), 422);
		joinPoint2 = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "secondaryProfilesState", "com.syrira.askmd.managers.ProfileManager",
						"com.syrira.askmd.managers.ProfileManager$SecondaryProfilesState"),
				423);
		joinPoint3 = factory.makeSJP("field-set", factory.makeFieldSig("1", "consultationsState",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$ConsultationsState"), 424);
		joinPoint4 = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "doctorsState", "com.syrira.askmd.managers.ProfileManager",
						"com.syrira.askmd.managers.ProfileManager$DoctorsState"),
				425);
		joinPoint5 = factory.makeSJP("field-set", factory.makeFieldSig("1", "state",
				"com.syrira.askmd.managers.ProfileManager", "com.syrira.askmd.managers.ProfileManager$ProfileState"), 432);
	}

	@Override
	public void onCompletion(ServiceResultStatus result, int statusCode, ResponseResult response) {
		// Because of short-circuit evaluation, response.success is read only when result is
		// SUCCESS, so a non-SUCCESS call goes to the FAILED branch without touching the response.
		if (result == ServiceResultStatus.SUCCESS && response.success) {
			// If the service reports failure inside a SUCCESS result, the stored profile is kept
			// and the profile state becomes FAILED below.
			if (response.success) {
				ProfileManager manager = this.profileManager;
				Profile profile = (Profile) response.parameters.get("profile");
				// The target, the new value and a closure holding this callback are passed along
				// with joinPoint0; the field changes only if the aspect runs the closure.
				ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(manager,
						profile, new ProfileManager$7$AjcClosure1(new Object[] { this, manager, profile }), joinPoint0);
			}
			ProfileManager manager = this.profileManager;
			ProfileState profileState = ProfileState.FETCHED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, profileState, new ProfileManager$7$AjcClosure3(new Object[] { this, manager, profileState }), joinPoint1);
			manager = this.profileManager;
			SecondaryProfilesState secondaryProfilesState = SecondaryProfilesState.FETCHED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, secondaryProfilesState,
					new ProfileManager$7$AjcClosure5(new Object[] { this, manager, secondaryProfilesState }), joinPoint2);
			manager = this.profileManager;
			ConsultationsState consultationsState = ConsultationsState.FETCHED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, consultationsState,
					new ProfileManager$7$AjcClosure7(new Object[] { this, manager, consultationsState }), joinPoint3);
			manager = this.profileManager;
			DoctorsState doctorsState = DoctorsState.FETCHED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, doctorsState, new ProfileManager$7$AjcClosure9(new Object[] { this, manager, doctorsState }), joinPoint4);
			// Milliseconds since the epoch, stamped on the manager only on the success path.
			this.profileManager._lastRelatedFetchTime = System.currentTimeMillis();
			// The profile field may be null at this point, so the date is set only when a profile
			// is present, on whatever object the field now holds.
			if (this.profileManager.profile != null)
				this.profileManager.profile.lastProfileFetchDate = new Date();
		} else {
			// On failure only the profile state changes; the stored profile and the secondary
			// profiles, consultations and doctors states keep their previous values.
			ProfileManager manager = this.profileManager;
			ProfileState profileState2 = ProfileState.FAILED;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					manager, profileState2,
					new ProfileManager$7$AjcClosure11(new Object[] { this, manager, profileState2 }), joinPoint5);
		}
		// Runs on both paths after all writes, passing the result, status code and response
		// unchanged.
		if (this.completion != null)
			this.completion.onCompletion(result, statusCode, response);
	}

	/**
	 * These are the closure targets: each static setter writes one ProfileManager field directly,
	 * with no aspect involved.
	 */
	static final void setProfile(ProfileManager$7 instance, ProfileManager profileManager, Profile profile) {
		profileManager.profile = profile;
	}

	static final void setState(ProfileManager$7 instance, ProfileManager profileManager, ProfileState state) {
		profileManager.state = state;
	}

	static final void setSecondaryProfilesState(ProfileManager$7 instance, ProfileManager profileManager,
			SecondaryProfilesState state) {
		profileManager.secondaryProfilesState = state;
	}

	static final void setConsultationsState(ProfileManager$7 instance, ProfileManager profileManager, ConsultationsState state) {
		profileManager.consultationsState = state;
	}

	static final void setDoctorsState(ProfileManager$7 instance, ProfileManager profileManager, DoctorsState state) {
		profileManager.doctorsState = state;
	}

	/**
	 * Writes the same state field as setState.
	 */
	static final void setFailedState(ProfileManager$7 instance, ProfileManager profileManager, ProfileState state) {
		profileManager.state = state;
	}

	static {
		// Java runs static initializers in textual order, so this block runs after the join point
		// fields above are set to null. Placing it earlier would let those initializers reset the
		// fields.
		initJoinPoints();
	}
}
