/*
 * Second step of ProfileManager$8's chain, handling the medical information call. On SUCCESS it
 * writes the insurance profile, physician and vital statistics from the response onto the
 * manager's current profile, each through ObservablePropertiesAspect with a matching closure and
 * join point. It then requests the user record for the same account, with ProfileManager$8$1$1 as
 * the callback. On any other result the chain ends here, and the manager keeps the FETCHED state
 * and the profile that ProfileManager$8 stored.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;
import com.syrira.askmd.models.VitalStats;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ProfileManager$8$1 implements ServiceClientCompletion<ResponseResult> {
	/**
	 * Static descriptors for the three field writes, set by the static block at the end of the
	 * class. insuranceProfile and physician are described as fields of BaseProfile, and vitalStats
	 * as a field of Profile.
	 */
	private static JoinPoint.StaticPart joinPoint0 = null;
	private static JoinPoint.StaticPart joinPoint1 = null;
	private static JoinPoint.StaticPart joinPoint2 = null;
	final ProfileManager$8 parent;
	private final String accountId;
	/**
	 * Caller's callback, which may be null. It is either called here on failure or handed to
	 * ProfileManager$8$1$1, never both.
	 */
	private final ServiceClientCompletion completion;

	ProfileManager$8$1(ProfileManager$8 parent, String accountId, ServiceClientCompletion completion) {
		this.parent = parent;
		this.accountId = accountId;
		this.completion = completion;
	}

	// Describes the observed field writes passed to the aspect.
	private static void initJoinPoints() {
		Factory factory = new Factory("ProfileManager.java", ProfileManager$8$1.class);
		joinPoint0 = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "insuranceProfile", "com.syrira.askmd.models.BaseProfile",
						"com.syrira.askmd.models.InsuranceProfile"),
				469);
		joinPoint1 = factory.makeSJP("field-set", factory.makeFieldSig("1", "physician",
				"com.syrira.askmd.models.BaseProfile", "com.syrira.askmd.models.ProfilePhysician"), 470);
		joinPoint2 = factory.makeSJP("field-set", factory.makeFieldSig("1", "vitalStats",
				"com.syrira.askmd.models.Profile", "com.syrira.askmd.models.VitalStats"), 471);
	}

	@Override
	public void onCompletion(ServiceResultStatus result, int statusCode, ResponseResult response) {
		// On any non-SUCCESS result nothing is written and the caller's completion is called
		// from this step with that result.
		if (result != ServiceResultStatus.SUCCESS) {
			if (this.completion != null) {
				this.completion.onCompletion(result, statusCode, response);
			}
		} else {
			// The manager's profile is read again before each write, so each write targets
			// whatever object the field holds at that moment.
			Profile profile = this.parent.profileManager.profile;
			InsuranceProfile insuranceProfile = (InsuranceProfile) response.parameters.get("insurance");
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					profile, insuranceProfile, new ProfileManager$8$1$AjcClosure1(new Object[] { this, profile, insuranceProfile }),
					joinPoint0);
			profile = this.parent.profileManager.profile;
			ProfilePhysician physician = (ProfilePhysician) response.parameters.get("physician");
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					profile, physician, new ProfileManager$8$1$AjcClosure3(new Object[] { this, profile, physician }), joinPoint1);
			profile = this.parent.profileManager.profile;
			VitalStats vitalStats = (VitalStats) response.parameters.get("vitalStatistics");
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					profile, vitalStats, new ProfileManager$8$1$AjcClosure5(new Object[] { this, profile, vitalStats }), joinPoint2);
			// The SUCCESS result is passed along so the next step can report it to the caller.
			this.parent.profileManager._client.getUserWithCompletion(this.accountId,
					new ProfileManager$8$1$1(this, this.completion, result));
		}
	}

	/**
	 * These are the closure targets: each writes one profile field directly, with no aspect
	 * involved.
	 */
	static final void setInsuranceProfile(ProfileManager$8$1 instance, Profile profile, InsuranceProfile insuranceProfile) {
		profile.insuranceProfile = insuranceProfile;
	}

	static final void setPhysician(ProfileManager$8$1 instance, Profile profile, ProfilePhysician physician) {
		profile.physician = physician;
	}

	static final void setVitalStats(ProfileManager$8$1 instance, Profile profile, VitalStats vitalStats) {
		profile.vitalStats = vitalStats;
	}

	static {
		// Must come after the join point fields' null initializers, which run first because static
		// initialization follows textual order.
		initJoinPoints();
	}
}
