/*
 * Runs a two-step insurance picker: a carrier list fragment, then a plan list fragment for the
 * chosen carrier. The activity implements both fragments' listener interfaces. The carrier
 * callback stores the carrier and swaps in the plan step. The plan callback pairs the plan with
 * that stored carrier, returns the pair as the result and finishes. The carrier must therefore be
 * chosen before a plan. It is saved and restored across recreation so a restored plan step can
 * still build the pair.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.InsuranceCarrier;
import com.syrira.askmd.models.InsurancePlan;
import com.syrira.askmd.models.InsurancePlanAndCarrier;

public class SelectInsuranceActivity extends BaseActivity
        implements SelectInsuranceCarrierFragment.OnSelectInsuranceCarrierListener,
        SelectInsurancePlanFragment.OnSelectInsurancePlanListener
{
    public static final String TITLE_EXTRA_KEY = "title";
    public static final String INSURANCE_EXTRA_KEY = "insurance";

    /**
     * Null until the first carrier is chosen; it is read when a plan is picked.
     */
    private InsuranceCarrier mCarrier;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initialize layout
        setContentView(R.layout.select_insurance_activity);
        setToolBar(true);

        // get arguments
        String title = null;
        Intent intent = getIntent();
        if (intent != null)
        {
            // The title extra is optional; without an intent or the extra, the default insurance
            // title is used.
            title = intent.getStringExtra(TITLE_EXTRA_KEY);
        }

        // default to insurance title
        if (title == null)
        {
            title = getString(R.string.title_insurance);
        }
        setActionBarTitle(title);

        // show carrier fragment
        if (savedInstanceState == null)
        {
            // Only on first creation. After recreation the fragment manager restores whichever
            // step was showing, so replacing it here would send the user back to the carrier list.
            setCarrierFragment();
        }
        else
        {
            // A restored plan step still needs the carrier picked before the recreation.
            mCarrier = (InsuranceCarrier) savedInstanceState.getSerializable("carrier");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate; the carrier is stored as a Serializable.
        outState.putSerializable("carrier", mCarrier);
    }

    @Override
    public void onSelectInsuranceCarrier(InsuranceCarrier carrier)
    {
        mCarrier = carrier;
        setPlanFragment(carrier);
    }

    @Override
    public void onSelectInsurancePlan(InsurancePlan plan)
    {
        // build carrier and plan
        InsurancePlanAndCarrier planAndCarrier = new InsurancePlanAndCarrier(mCarrier, plan);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(INSURANCE_EXTRA_KEY, planAndCarrier);

        // finish activity and set result OK
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void setCarrierFragment()
    {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SelectInsuranceCarrierFragment())
                .commit();
    }

    private void setPlanFragment(InsuranceCarrier carrier)
    {
        // The plan step goes on the back stack so Back returns to the carrier list. The carrier
        // step is not added, so Back from there leaves the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, SelectInsurancePlanFragment.newInstance(carrier))
                .addToBackStack(null)
                .commit();
    }
}
