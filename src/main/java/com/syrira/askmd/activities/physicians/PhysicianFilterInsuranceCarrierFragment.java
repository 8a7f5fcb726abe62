/*
 * Shows a searchable list of insurance carriers inside the filter container and hands the chosen
 * carrier on to a plan list. onCreate sets the subtitle, shows progress and requests the carriers.
 * The request's completion fills the adapter that onCreateView attaches to the list, or, on
 * failure, shows a warning and pops this screen. Typing runs the adapter's prefix filter, and
 * tapping a row replaces this fragment with a plan fragment on the back stack.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.InsuranceCarrier;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment that replace to the searchBox filter and listView in the filterFragment for Insurance name selection
 */


public class PhysicianFilterInsuranceCarrierFragment extends BaseFragment {
    private EditText searchInsuranceText;
    private ImageButton clearCarriersFilter;
    private PhysicianFilterInsuranceCarrierListAdapter mListAdapter;
    private PhysicianFilterInsurancePlanFragment physicianFilterInsurancePlanFragment;
    private String subTitle;
    /**
     * Argument key for the action bar subtitle; the plan fragment reads its own subtitle under
     * this same key.
     */
    public static final String TITLE_KEY = "t";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).showOverflow(false);
        setHasOptionsMenu(true);
        final PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();

        Bundle args = getArguments();
        // Without arguments the subtitle falls back to the insurance header string, and it is kept
        // in subTitle so onResume can apply it again.
        if (args != null)
            subTitle = args.getString(TITLE_KEY);
        else
            subTitle = getResources().getString(R.string.physician_insurance_header);

        activity.setActionBarSubtitle(subTitle);
        showProgress();
        // The adapter starts empty and is filled when the carrier request completes. It is made
        // here, with the request, as a fragment restored on the back stack has no view yet.
        mListAdapter = new PhysicianFilterInsuranceCarrierListAdapter(activity, new ArrayList<InsuranceCarrier>());
        SyriraClient.getSharedInstance().getInsuranceCarriersWithCompletion(new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int i, ResponseResult responseResult) {

                // The activity is fetched again here because the response can arrive after the
                // fragment has left its activity; getActivity() then returns null and the error
                // branch is skipped.
                PhysicianFilterFragmentContainerActivity activity = (PhysicianFilterFragmentContainerActivity) getActivity();
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {

                    // getting the insurance carriers from the response parameters
                    List<InsuranceCarrier> carriers = (ArrayList<InsuranceCarrier>) responseResult.parameters.get("insurance");

                    // update the ListAdapter
                    mListAdapter.insuranceCarriers = carriers;
                    // Both fields point at the same list: insuranceCarriers stays the full source
                    // for filtering, while a later filter swaps a new list into
                    // filteredInsuranceCarriers.
                    mListAdapter.filteredInsuranceCarriers = carriers;
                    mListAdapter.notifyDataSetChanged();

                    hideProgress();
                } else if (activity != null) {
                    ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, activity.getString(R.string.unknown_error_message), R.string.okay, activity);
                    hideProgress();
                    activity.showOverflow(true);
                    getFragmentManager().popBackStack();

                }
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
        TrackingHelper.trackCustomAppState("Select Insurance");

        // Text Filter
        searchInsuranceText = (EditText) rootView.findViewById(R.id.searchBox);

        searchInsuranceText.setHint("Enter your insurance");
        searchInsuranceText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable filterKeyword) {
                // clearCarriersFilter is assigned only after this watcher is attached, so the null
                // checks cover a change that arrives before that; one typed letter shows the
                // button and an empty box hides it.
                if (filterKeyword.length() >= 1 && clearCarriersFilter != null) {
                    clearCarriersFilter.setVisibility(View.VISIBLE);
                } else if (clearCarriersFilter != null) {
                    clearCarriersFilter.setVisibility(View.GONE);
                }
                // Filtering runs off the main thread and its result comes back through the
                // adapter's publishResults, so the list updates shortly after each keystroke;
                // empty text shows every carrier.
                mListAdapter.getFilter().filter(filterKeyword.toString());
            }
        });


        clearCarriersFilter = (ImageButton) rootView.findViewById(R.id.clear_filter_button);
        clearCarriersFilter.setVisibility(View.GONE);
        clearCarriersFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which hides this button and
                // resets the filter.
                searchInsuranceText.setText("");
            }
        });

        ListView insuranceCarriersListView = (ListView) rootView.findViewById(R.id.list);
        insuranceCarriersListView.setAdapter(mListAdapter);

        insuranceCarriersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InsuranceCarrier carrier = (InsuranceCarrier) mListAdapter.getItem(position);

                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The carrier goes in through a setter, not the arguments bundle; the plan
                // fragment saves it in its own instance state so it survives recreation.
                physicianFilterInsurancePlanFragment = new PhysicianFilterInsurancePlanFragment();
                physicianFilterInsurancePlanFragment.setCarrier(carrier);
                Bundle arguments = new Bundle();
                arguments.putString(TITLE_KEY, getString(R.string.physician_insurance_select_plan));
                physicianFilterInsurancePlanFragment.setArguments(arguments);

                transaction.replace(R.id.filter_container, physicianFilterInsurancePlanFragment);
                // The back stack entry lets Back return from the plan list to this carrier list.
                transaction.addToBackStack("plan_filter");
                transaction.commit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a return from the plan list this reapplies the carrier subtitle that the plan
        // fragment had replaced; the null check covers a detached fragment.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setActionBarSubtitle(subTitle);
        }
    }
}
