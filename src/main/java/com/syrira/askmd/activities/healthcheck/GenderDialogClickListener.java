/*
 * Handles the Cancel and Done buttons of the gender dialog. Cancel does nothing. Done writes
 * "MALE" or "FEMALE", depending on activity.mGender, into the working profile's gender through
 * ObservablePropertiesAspect's around advice, then redraws and pushes. Each value has its own
 * closure class and its own field-set join point, both set up once by the static block.
 */
package com.syrira.askmd.activities.healthcheck;

import android.content.DialogInterface;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.Profile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GenderDialogClickListener implements DialogInterface.OnClickListener {
	final EditHealthCheckActivity activity;

	GenderDialogClickListener(EditHealthCheckActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other which value, such as a neutral button, matches no case and does nothing.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			break;

		case DialogInterface.BUTTON_POSITIVE:
			// The gender field set goes through the observable properties aspect so observers are notified
			switch (activity.mGender) {
			case MALE: {
				Profile profile = activity.mProfile;
				ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
				// Element 0 becomes the closure's listener. The upper-case value is what
				// updateViewFromProfile later shows as "Male".
				Object[] args = {this, profile, "MALE"};
				aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile,
						"MALE", new GenderDialogClickListener$AjcClosure1(args), maleJoinPoint);
				break;
			}

			case FEMALE: {
				Profile profile = activity.mProfile;
				ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
				// Same flow as MALE, but with the female closure and join point.
				Object[] args = {this, profile, "FEMALE"};
				aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile,
						"FEMALE", new GenderDialogClickListener$AjcClosure3(args), femaleJoinPoint);
				break;
			}
			}

			// Runs for Done only, after either write, and uploads the profile.
			activity.updateViewFromProfile(true);
			break;
		}
	}
    /**
     * Both fields are declared above the static block, so their null initializers run before
     * initJoinPoints assigns them.
     */
    private static JoinPoint.StaticPart maleJoinPoint = null;
    private static JoinPoint.StaticPart femaleJoinPoint = null;
    private static void initJoinPoints()
    {
    	Factory localFactory = new Factory("EditHealthCheckActivity.java", GenderDialogClickListener.class);
    	maleJoinPoint = localFactory.makeSJP("field-set", localFactory.makeFieldSig("1", "gender", "com.syrira.askmd.models.BaseProfile", "java.lang.String"), 636);
    	femaleJoinPoint = localFactory.makeSJP("field-set", localFactory.makeFieldSig("1", "gender", "com.syrira.askmd.models.BaseProfile", "java.lang.String"), 639);
    }
    
    /**
     * Both setters make the same write; each closure class calls its own.
     */
    static final void setGenderMale(GenderDialogClickListener listener,Profile profile, String value)
    {
    	profile.gender = value;
    }
    static final void setGenderFemale(GenderDialogClickListener listener,Profile profile, String value)
    {
    	profile.gender = value;
    }
    
    static {    	
    	initJoinPoints();
    }
}
