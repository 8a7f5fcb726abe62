/*
 * Shows the insurance plans of one carrier in a searchable list and reports the tapped plan to the
 * host activity. The carrier travels in the fragment arguments, which newInstance sets, so the
 * fragment must be created through newInstance for onCreateView to find it. On each view creation,
 * the plans are fetched with the carrier's identifier and given to the adapter. Typed text filters
 * the list on every change. The host must implement the listener interface, and a failed request
 * shows a warning and finishes the host activity.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.syrira.askmd.models.InsurancePlan;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectInsurancePlanFragment extends BaseFragment
{
    /**
     * This is the argument key newInstance uses to store the carrier and onCreateView uses to read
     * it back.
     */
    private static final String CARRIER_KEY = "insurance_carrier";

    private InsurancePlanListAdapter mListAdapter;
    private EditText mSearchText;
    private ImageButton mClearButton;

    private OnSelectInsurancePlanListener mSelectListener;
    /**
     * Starts empty and is replaced on a successful response. A success without parameters passes
     * this list to the adapter unchanged.
     */
    private List<InsurancePlan> mPlans = new ArrayList<>();

    public interface OnSelectInsurancePlanListener
    {
        void onSelectInsurancePlan(InsurancePlan plan);
    }

    /**
     * The carrier is kept in the arguments bundle rather than a field, so the arguments can be
     * restored along with the fragment and the plans reloaded.
     */
    public static SelectInsurancePlanFragment newInstance(InsuranceCarrier carrier)
    {
        SelectInsurancePlanFragment fragment = new SelectInsurancePlanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SelectInsurancePlanFragment.CARRIER_KEY, carrier);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) throws ClassCastException
    {
        super.onAttach(context);
        // The host context must implement the plan listener, otherwise this cast throws
        // ClassCastException while attaching.
        mSelectListener = (SelectInsurancePlanFragment.OnSelectInsurancePlanListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);

        // update title
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setActionBarSubtitle(getString(R.string.physician_insurance_select_plan));

        // get views
        mSearchText = (EditText) view.findViewById(R.id.searchBox);
        mClearButton = (ImageButton) view.findViewById(R.id.clear_filter_button);
        ListView listView = (ListView) view.findViewById(R.id.list);

        // init adapter and list
        mListAdapter = new InsurancePlanListAdapter(getContext());
        listView.setAdapter(mListAdapter);

        // get and load plans
        InsuranceCarrier carrier = (InsuranceCarrier) getArguments().getSerializable(CARRIER_KEY);
        // The plans are requested again each time the view is created, not only on first display.
        loadInsurancePlansForCarrier(carrier);

        mSearchText.setHint(getString(R.string.select_insurance_hint));

        // set up text change watcher
        mSearchText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Each change sends the untrimmed text to the adapter's filter; an empty string
                // comes through after clearing.
                mListAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s)
            {

            }
        });

        // add clear button
        mClearButton.setVisibility(View.GONE);
        mClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emptying the text fires onTextChanged, which hides this button and filters with
                // an empty string.
                mSearchText.setText("");
            }
        });

        // add select listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position comes from the list view, so it indexes whatever the adapter
                // currently shows.
                InsurancePlan plan = (InsurancePlan) mListAdapter.getItem(position);
                if (mSelectListener != null)
                {
                    mSelectListener.onSelectInsurancePlan(plan);
                }
            }
        });

        return view;
    }

    private void loadInsurancePlansForCarrier(InsuranceCarrier carrier)
    {
        showProgress();

        // The plans are requested by the carrier's identifier field.
        SyriraClient.getSharedInstance().getInsurancePlansByCarrierID(carrier.identifier, new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
            {

                if(serviceResultStatus == ServiceResultStatus.SUCCESS)
                {
                    if (resultValue.parameters != null) {
                        @SuppressWarnings("unchecked")
                        List<InsurancePlan> activePlans = (ArrayList<InsurancePlan>) resultValue.parameters.get("insurance");
                        mPlans = activePlans;
                    }

                    mListAdapter.updatePlans(mPlans);
                }
                else
                {
                    Activity activity = getActivity();
                    // Failure finishes the whole picker activity, not just this step, and only
                    // when the fragment is still attached.
                    if (activity != null)
                    {
                        ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, getString(R.string.unknown_error_message), R.string.okay, activity);
                        activity.finish();
                    }
                }
                // Progress is hidden on both the success and failure paths.
                hideProgress();
            }
        });
    }
}
