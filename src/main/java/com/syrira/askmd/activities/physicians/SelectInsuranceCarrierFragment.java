/*
 * Shows the insurance carriers fetched from the shared service client in a searchable list and
 * reports the tapped carrier to the host activity. The host must implement the listener interface,
 * or attaching fails with a ClassCastException. Each time the view is created, the carriers are
 * requested again. Typed text filters the adapter on every change, and the clear button resets the
 * filter by emptying the text. A failed request shows a warning dialog and finishes the host
 * activity.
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
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectInsuranceCarrierFragment extends BaseFragment
{
    private InsuranceCarrierListAdapter mListAdapter;
    private EditText mSearchText;
    private ImageButton mClearButton;

    private OnSelectInsuranceCarrierListener mSelectListener;
    /**
     * Starts as an empty list and is replaced by the server list on success. If a successful
     * response has no parameters, the adapter receives this list as it stood.
     */
    private List<InsuranceCarrier> mCarriers = new ArrayList<>();

    public interface OnSelectInsuranceCarrierListener
    {
        void onSelectInsuranceCarrier(InsuranceCarrier carrier);
    }

    public SelectInsuranceCarrierFragment() { }

    @Override
    public void onAttach(Context context) throws ClassCastException
    {
        super.onAttach(context);
        // The host context must implement the listener, otherwise this cast throws
        // ClassCastException while attaching.
        mSelectListener = (SelectInsuranceCarrierFragment.OnSelectInsuranceCarrierListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);

        // update title
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // This assumes the host activity is a BaseActivity; the subtitle is set each time the view
        // is created.
        baseActivity.setActionBarSubtitle(getString(R.string.physician_insurance_select_carrier));

        // get views
        mSearchText = (EditText) view.findViewById(R.id.searchBox);
        mClearButton = (ImageButton) view.findViewById(R.id.clear_filter_button);
        ListView listView = (ListView) view.findViewById(R.id.list);

        // init adapter and list
        mListAdapter = new InsuranceCarrierListAdapter(getContext());
        listView.setAdapter(mListAdapter);

        // The fetch runs every time the view is created, so returning from the plan step with Back
        // recreates the view and requests the carriers again.
        loadInsuranceCarriers();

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
                // The adapter's filter gets the raw text on each change, including an empty string
                // after clearing.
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
                InsuranceCarrier carrier = (InsuranceCarrier) mListAdapter.getItem(position);
                if (mSelectListener != null)
                {
                    mSelectListener.onSelectInsuranceCarrier(carrier);
                }
            }
        });

        return view;
    }

    private void loadInsuranceCarriers()
    {
        showProgress();

        SyriraClient.getSharedInstance().getInsuranceCarriersWithCompletion(new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
            {

                // Only SUCCESS updates the list; any other status shows a warning and closes the
                // whole picker.
                if(serviceResultStatus == ServiceResultStatus.SUCCESS)
                {
                    if (resultValue.parameters != null) {
                        @SuppressWarnings("unchecked")
                        List<InsuranceCarrier> activeCarriers = (ArrayList<InsuranceCarrier>) resultValue.parameters.get("insurance");
                        mCarriers = activeCarriers;
                    }

                    mListAdapter.updateCarriers(mCarriers);
                }
                else
                {
                    Activity activity = getActivity();
                    // When the response arrives after the fragment has detached, there is no
                    // activity, so no dialog is shown and nothing is finished.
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
