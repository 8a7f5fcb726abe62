/*
 * Completion for the medical-info request: on success it copies the returned physician, vital
 * stats and insurance onto the profile fetched earlier. It then swaps the result's parameters for
 * a one-entry map holding that profile and hands the result to the caller's completion. Each field
 * assignment goes through the observable properties around advice, using a closure class that
 * calls the matching static body method and a field-set join point built once in the static
 * initializer.
 */
package com.syrira.askmd.services.syrira;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.ProfilePhysician;
import com.syrira.askmd.models.VitalStats;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SyriraClient$9$1$1  implements ServiceClientCompletion<ResponseResult> {
	final /* synthetic */ SyriraClient$9$1 this$2;
	/**
	 * Profile from the earlier profile request; when it is null, no fields are copied.
	 */
	private final /* synthetic */ Profile val$profile;
	private final /* synthetic */ ServiceClientCompletion val$completion;

	SyriraClient$9$1$1(SyriraClient$9$1 syriraClient$9$1, Profile profile, ServiceClientCompletion serviceClientCompletion) {
		this.this$2 = syriraClient$9$1;
		this.val$profile = profile;
		this.val$completion = serviceClientCompletion;
	}

	/* (non-Javadoc)
 * @see com.nascentdigital.communication.ServiceClientCompletion#onCompletion(com.nascentdigital.communication.ServiceResultStatus, int, java.lang.Object)
 */
@Override
public void onCompletion(final ServiceResultStatus resultStatus, final int responseCode, final ResponseResult result) {
    // With no profile, or when the medical-info request failed, the result is passed on unchanged.
    if(this.val$profile != null && resultStatus == ServiceResultStatus.SUCCESS) {
        // each field set goes through the observable properties aspect
        final Profile physicianProfile = this.val$profile;
        // A key missing from parameters yields null, which is then assigned to the field like any
        // other value.
        final ProfilePhysician physician = (ProfilePhysician) result.parameters.get("physician");
        // The advice receives the target profile, the new value, a closure that performs the
        // assignment and the join point describing the field.
        ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(physicianProfile,
                physician, new SyriraClient$9$1$1$AjcClosure1(new Object[]{this, physicianProfile, physician}), physicianSetPoint);
        final Profile vitalStatsProfile = this.val$profile;
        final VitalStats vitalStats = (VitalStats) result.parameters.get("vitalStats");
        ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(vitalStatsProfile,
                vitalStats, new SyriraClient$9$1$1$AjcClosure3(new Object[]{this, vitalStatsProfile, vitalStats}), vitalStatsSetPoint);
        final Profile insuranceOwner = this.val$profile;
        final InsuranceProfile insuranceProfile = (InsuranceProfile) result.parameters.get("insurance");
        ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(insuranceOwner,
                insuranceProfile, new SyriraClient$9$1$1$AjcClosure5(new Object[]{this, insuranceOwner, insuranceProfile}), insuranceProfileSetPoint);
        // The medical-info entries are dropped here, so the caller sees only the updated profile
        // under the key profile.
        final Map<String, Object> parameters = new HashMap<String, Object>(1);
        parameters.put("profile", this.val$profile);
        result.parameters = parameters;
    }
    // The completion runs on both success and failure, and is skipped only when none was given.
    if(this.val$completion != null) {
        this.val$completion.onCompletion(resultStatus, responseCode, result);
    }
}
	
		
	/**
	 * Runs only when invoked through the closure; the unused first parameter carries the
	 * completion instance.
	 */
	static final void physician_aroundBody0(SyriraClient$9$1$1 syriraClient$9$1$1, final Profile profile, final ProfilePhysician value) {
		profile.physician = value;
	}

	private static JoinPoint.StaticPart physicianSetPoint = null;
	static final void vitalStats_aroundBody2(SyriraClient$9$1$1 syriraClient$9$1$1, final Profile profile, final VitalStats value) {
		profile.vitalStats = value;
	}

	private static JoinPoint.StaticPart vitalStatsSetPoint = null;
	static final void insuranceProfile_aroundBody4(SyriraClient$9$1$1 syriraClient$9$1$1, final Profile profile, final InsuranceProfile value) {
		profile.insuranceProfile = value;
	}

	private static JoinPoint.StaticPart insuranceProfileSetPoint = null;
	static {
		// This static block comes after the three null initializers; if it came before them, those
		// initializers would run later and wipe out the join points it builds.
		ajc$preClinit();
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("SyriraClient.java", SyriraClient$9$1$1.class);
		// The physician and insurance join points name BaseProfile as the declaring type, while
		// vital stats names Profile.
		physicianSetPoint = factory.makeSJP("field-set",
				factory.makeFieldSig("1",
						"physician",
						"com.syrira.askmd.models.BaseProfile",
						"com.syrira.askmd.models.ProfilePhysician"),
				1019);
		vitalStatsSetPoint = factory.makeSJP("field-set",
				factory.makeFieldSig("1",
						"vitalStats",
						"com.syrira.askmd.models.Profile",
						"com.syrira.askmd.models.VitalStats"),
				1020);
		insuranceProfileSetPoint = factory.makeSJP("field-set",
				factory.makeFieldSig("1",
						"insuranceProfile",
						"com.syrira.askmd.models.BaseProfile",
						"com.syrira.askmd.models.InsuranceProfile"),
				1021);
	}

}
