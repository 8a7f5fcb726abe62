/*
 * Clears the stored weight when its button is clicked. onClick writes 0.0 to weightInKg through
 * ObservablePropertiesAspect's around advice, using this class's closure and its field-set join
 * point. It then redraws the activity and pushes the profile.
 */
package com.syrira.askmd.activities.healthcheck;

import android.view.View;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.Profile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClearWeightClickListener implements View.OnClickListener {
	final EditHealthCheckActivity activity;
	
    /**
     * The null initializer must stay above the static block; Java runs static initializers in
     * textual order, so placed below it would wipe out the join point.
     */
    private static JoinPoint.StaticPart weightJoinPoint = null;
    private static void initJoinPoints()
    {
    	Factory localFactory = new Factory("EditHealthCheckActivity.java", ClearWeightClickListener.class);
    	weightJoinPoint = localFactory.makeSJP("field-set", localFactory.makeFieldSig("1", "weightInKg", "com.syrira.askmd.models.BaseProfile", "java.lang.Double"), 188);
    }    
    
    static final void setWeightInKg(ClearWeightClickListener listener,Profile profile, Double value)
    {
    	profile.weightInKg = value;
    }
    
	ClearWeightClickListener(EditHealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The field set goes through the observable properties aspect so observers are notified
		Profile profile = activity.mProfile;
		// Zero counts as cleared, since updateViewFromProfile shows a weight only when it is above
		// zero.
		Double weightInKg = 0.0;
		ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
		Object[] args = {this, profile, weightInKg};
		aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, weightInKg,
				new ClearWeightClickListener$AjcClosure1(args), weightJoinPoint);
		// The redraw hides the weight title and clear button, then uploads the profile.
		activity.updateViewFromProfile(true);
	}
	
    static {    	
    	initJoinPoints();
    }
}
