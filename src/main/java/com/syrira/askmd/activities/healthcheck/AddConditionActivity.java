/*
 * Lets the user pick a medical condition from a list fetched from the server and adds it to the
 * current profile. onCreate wires up the search box, its clear button and the list view, then
 * calls initializeConditionsList. That method checks connectivity and fetches the conditions
 * through ProfileManager. On success it sorts them, hands them to an AddConditionListAdapter and
 * connects filtering and selection. Typing drives the adapter's filter, and tapping a row saves
 * the condition, returns RESULT_OK and closes the screen. Any failure opens an error dialog: its
 * positive button retries the whole fetch and its negative button closes the activity.
 */
package com.syrira.askmd.activities.healthcheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.MedicalCondition;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddConditionActivity extends BaseActivity
{
    private ListView mListView;
    private EditText mSearchField;
    private ImageButton clearFilter;
    private AddConditionListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.search_list_activity);

        // create toolbar
        setToolBar(true);

        // create header
        setActionBarTitle(getString(R.string.healthcheck_select_condition));

        mSearchField = (EditText)findViewById(R.id.searchBox);
        mSearchField.setHint(R.string.healthcheck_enter_condition);

        // The clear button starts hidden. The text watcher, which is only attached after a
        // successful load, shows it once the box holds at least one character. Clearing the text
        // refilters to the full list and hides the button again.
        clearFilter = (ImageButton) findViewById(R.id.clear_filter_button);
        clearFilter.setVisibility(View.GONE);
        clearFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSearchField.setText("");
            }
        });
        mListView = (ListView)findViewById(R.id.list);

        initializeConditionsList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch(item.getItemId()){
            case android.R.id.home:
                // Navigates up to the parent activity declared for this screen instead of just
                // finishing.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initializeConditionsList()
    {
        // When offline, no request is made and the error dialog opens straight away; its retry
        // button runs this method again.
        if(NetworkManager.instance.isOnline())
        {
            showProgress();

            ProfileManager.getInstance().getConditionsWithCompletion(new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus instance, int status, ResponseResult resultValue)
                {
                    if (instance == ServiceResultStatus.SUCCESS)
                    {
                        // The list comes from the result's "medicalConditions" parameter and is
                        // sorted in place. The adapter keeps this same sorted list as its full,
                        // unfiltered set.
                        ArrayList<MedicalCondition> conditions = (ArrayList<MedicalCondition>) resultValue.parameters.get("medicalConditions");

                        // Case-insensitive ordering by fulltitle, so "asthma" sorts before
                        // "Diabetes".
                        Collections.sort(conditions, new Comparator<MedicalCondition>() {
                            @Override
                            public int compare(MedicalCondition lhs, MedicalCondition rhs) {
                                return lhs.fulltitle.compareToIgnoreCase(rhs.fulltitle);
                            }
                        });

                        mAdapter = new AddConditionListAdapter(AddConditionActivity.this, R.layout.select_list_item, conditions);
                        // The adapter only shows its filtered list, which starts empty. Filtering
                        // on the empty string fills it with every condition, so rows appear before
                        // the user types anything.
                        mAdapter.getFilter().filter("");
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getItemAtPosition reads from the adapter, so the position refers
                                // to the current filtered list, not the full one.
                                MedicalCondition condition = (MedicalCondition) mListView.getItemAtPosition(position);
                                Profile profile = ProfileManager.getInstance().profile;
                                // The condition is added to the in-memory profile, then the whole
                                // profile is sent for the medical-info update with no completion
                                // callback. The screen closes without waiting for that save to
                                // finish.
                                profile.vitalStats.addCondition(condition);
                                ProfileManager.getInstance().editAndUpdateMedicalInfoOnly(profile, null);

                                Intent resultIntent = new Intent();
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        });
                        mSearchField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Each change starts a new filter pass; its results arrive
                                // asynchronously and replace the visible rows.
                                mAdapter.getFilter().filter(s);
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (s.length() >= 1 && clearFilter != null) {
                                    clearFilter.setVisibility(View.VISIBLE);
                                } else if (clearFilter != null) {
                                    clearFilter.setVisibility(View.GONE);
                                }
                            }
                        });

                        hideProgress();
                    }
                    else
                    {
                        // Any status other than SUCCESS is reported as an unknown error, without
                        // looking at status or resultValue.
                        handleUnknownError();
                    }
                }
            });
        }
        else
        {
            handleNoConnectionError();
        }
    }

    private void handleError(String error)
    {
        // The positive button retries from the start, including the connectivity check. The
        // negative button finishes without setting a result, so the caller sees the default
        // cancelled result.
        ErrorDialogHelper.handleError(error, this, new ErrorDialogHelper.ButtonClickListener()
        {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which)
            {

                initializeConditionsList();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which)
            {
                finish();
            }
        });
    }

    private void handleNoConnectionError()
    {
        handleError(getString(R.string.no_connection_message));
    }

    private void handleUnknownError()
    {
        handleError(getString(R.string.unknown_error_message));
    }
}
