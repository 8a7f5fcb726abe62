package com.syrira.askmd.activities.physicians;

import android.os.Bundle;

import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.InsuranceCarrier;
import com.syrira.askmd.models.InsurancePlan;
import com.syrira.askmd.models.PhysicianFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for activities that host filter fragments. The fragments share the filter and the
 * per-carrier plan cache through these public fields.
 */
public class PhysicianFilterFragmentContainerActivity extends BaseActivity
{
	public Map< InsuranceCarrier, List< InsurancePlan > > mKnownInsurancePlans;
	public PhysicianFilter mFilter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Starts empty on every creation, so cached plans are lost when the activity is recreated.
		// It is set before super.onCreate, which creates the restored fragments that read it.
		mKnownInsurancePlans = new HashMap< InsuranceCarrier, List< InsurancePlan > >();

		super.onCreate( savedInstanceState );

		setToolBar( true );
	}
}
