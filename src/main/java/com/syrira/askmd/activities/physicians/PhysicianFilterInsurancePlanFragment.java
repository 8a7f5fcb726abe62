/*
 * Lists the insurance plans of one carrier and writes the chosen plan and carrier into the
 * activity's physician filter. Plans are cached per carrier in the activity's
 * mKnownInsurancePlans: onCreate requests them only when the cache has no entry, and onCreateView
 * builds the adapter either from the cache or empty, for the request to fill. The carrier must be
 * set through setCarrier before the fragment is created, or come back from saved state, as both
 * the cache lookup and the request read it. Picking a plan pops the back stack to the base filter
 * screen.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.InsuranceCarrier;
import com.syrira.askmd.models.InsurancePlan;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;

/**
 * The Fragment displays the list of InsurancePlan for the selected InsuranceCarrier
 */

public class PhysicianFilterInsurancePlanFragment extends BaseFragment {
    private InsuranceCarrier mCarrier;
    private PhysicianFilterInsurancePlanListAdapter mListAdapter;

    /**
     * Called by the carrier fragment before its transaction is committed; the value is not kept in
     * the arguments bundle.
     */
    public void setCarrier(InsuranceCarrier carrier) {
        mCarrier = carrier;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after a recreation gets its carrier back from the saved state.
        if (savedInstanceState != null) {
            mCarrier = (InsuranceCarrier) savedInstanceState.getSerializable("carrier");
        }
        final PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
        activity.showOverflow(false);
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        if (args != null)
            activity.setActionBarSubtitle(args.getString(PhysicianFilterInsuranceCarrierFragment.TITLE_KEY));
        else
            activity.setActionBarSubtitle(getResources().getString(R.string.physician_insurance_header));


        activity.showProgress();
        // A cached list for this carrier means no request is made; onCreateView builds the adapter
        // straight from the cache.
        if (activity.mKnownInsurancePlans.get(mCarrier) != null) {
            activity.hideProgress();
            return;
        }
        // The completion writes into mListAdapter, which onCreateView assigns, so it relies on the
        // view having been built by the time the response arrives.
        SyriraClient.getSharedInstance().getInsurancePlansByCarrierID(mCarrier.identifier, new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int httpResponseCode, ResponseResult resultValue) {
                // Any result carrying parameters is used, whatever the status; otherwise nothing
                // is cached, progress is hidden and the list stays empty.
                if (resultValue != null && resultValue.parameters != null) {

                    ArrayList<InsurancePlan> insurancePlans = (ArrayList<InsurancePlan>) resultValue.parameters.get("insurance");
                    // Caching here lets a later visit to the same carrier skip the request.
                    activity.mKnownInsurancePlans.put(mCarrier, insurancePlans);
                    mListAdapter.setInsurancePlans(insurancePlans);
                    mListAdapter.setFilteredInsurancePlans(insurancePlans);
                    mListAdapter.notifyDataSetChanged();
                }
                activity.hideProgress();
            }
        });


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can recover the carrier after recreation, when the earlier setter call
        // is lost.
        outState.putSerializable("carrier", mCarrier);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the overflow again each time the options menu is built.
        super.onCreateOptionsMenu(menu, inflater);
        ((BaseActivity) getActivity()).showOverflow(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_list_fragment, container, false);

        TrackingHelper.trackCustomAppState("Select Plan");

        PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
        // With cached plans the adapter starts full; otherwise it starts empty and the request
        // made in onCreate fills it.
        if (activity.mKnownInsurancePlans.get(mCarrier) != null) {
            mListAdapter = new PhysicianFilterInsurancePlanListAdapter(activity, activity.mKnownInsurancePlans.get(mCarrier));
        } else {
            mListAdapter = new PhysicianFilterInsurancePlanListAdapter(activity.getBaseContext(), new ArrayList<InsurancePlan>());
        }

        // Text Filter - hide the filter container
        ViewGroup container_wrapper = (ViewGroup) rootView.findViewById(R.id.searchContainer);
        // The search box is hidden, so the adapter's filter is not run from this screen and every
        // plan stays listed.
        container_wrapper.setVisibility(View.GONE);

        ListView insurancePlanListView = (ListView) rootView.findViewById(R.id.list);
        insurancePlanListView.setAdapter(mListAdapter);

        insurancePlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
                InsuranceCarrier carrier = mCarrier;
                InsurancePlanAndCarrier insurance = new InsurancePlanAndCarrier(carrier, (InsurancePlan) mListAdapter.getItem(position));

                // An existing filter keeps its city, physician name and specialties, and only its
                // insurance is replaced; without one, a new filter holds just the insurance and an
                // empty specialty list.
                if (activity.mFilter != null)
                    activity.mFilter = new PhysicianFilter(activity.mFilter.getCity(), activity.mFilter.getPhysicianName(), insurance, activity.mFilter.getSpecialties());
                else
                    activity.mFilter = new PhysicianFilter(null, null, insurance, new ArrayList());


                activity.showOverflow(true);
                activity.setActionBarSubtitle(null);
                // Pops at once back to, and including, the entry named "base_filter", removing
                // this plan screen and the carrier screen in one step when both were added after
                // that entry.
                activity.getSupportFragmentManager().popBackStackImmediate("base_filter", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return rootView;
    }

}
