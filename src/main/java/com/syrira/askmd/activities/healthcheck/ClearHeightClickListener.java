/*
 * Clears the stored height when its button is clicked. onClick sets heightInMeters to 0.0 through
 * ObservablePropertiesAspect's around advice, passing two things: a closure that does the actual
 * field write, and a field-set join point. The join point is built once by the static block. After
 * the write, onClick redraws the activity and pushes the profile.
 */
package com.syrira.askmd.activities.healthcheck;

import android.view.View;

import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.models.Profile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClearHeightClickListener implements View.OnClickListener {
	final EditHealthCheckActivity activity;
	ClearHeightClickListener(EditHealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The field set goes through the observable properties aspect so observers are notified
		Profile profile = activity.mProfile;
		// Writing 0.0 rather than null still counts as cleared, because updateViewFromProfile
		// treats any height not above zero as unset; the prompt text returns and the clear button
		// hides.
		Double heightInMeters = 0.0;
		ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
		// The closure reads the listener back from element 0 of this array as its state.
		Object[] args = {this, profile, heightInMeters};
		aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(profile, heightInMeters,
				new ClearHeightClickListener$AjcClosure1(args), heightJoinPoint);
		// Passing true makes the redraw also send the whole profile to the server.
		activity.updateViewFromProfile(true);
	}
	
    private static JoinPoint.StaticPart heightJoinPoint = null;
    private static void initJoinPoints()
    {
    	Factory localFactory = new Factory("EditHealthCheckActivity.java", ClearHeightClickListener.class);
    	heightJoinPoint = localFactory.makeSJP("field-set", localFactory.makeFieldSig("1", "heightInMeters", "com.syrira.askmd.models.BaseProfile", "java.lang.Double"), 180);
    }   
    
    static final void setHeightInMeters(ClearHeightClickListener listener,Profile profile, Double value)
    {
    	profile.heightInMeters = value;
    }        

    static {    	
    	initJoinPoints();
    }
}
