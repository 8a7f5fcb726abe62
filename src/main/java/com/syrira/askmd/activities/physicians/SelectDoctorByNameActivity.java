/*
 * Lets the user search physicians by name and hands the typed name back to the caller as the
 * activity result. The coordinates and an optional profile id come from the launching intent. Each
 * edit whose trimmed text reaches the minimum length sends a physician query to the shared service
 * client, and the callback refills the adapter and the empty-results message. Shorter text clears
 * the list without a request. The Go keyboard action ends the activity with the raw typed text,
 * whether or not any result was shown.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectDoctorByNameActivity extends BaseActivity
{
    public static final String LATITUDE_EXTRA_KEY = "latitude";
    public static final String LONGITUDE_EXTRA_KEY = "longitude";
    public static final String DOCTOR_NAME_EXTRA_KEY = "doctor-name";

    /**
     * A trimmed query shorter than this clears the list and sends nothing: "ab " trims to 2
     * characters and is skipped, while "abc" sends a request.
     */
    private static final int MINIMUM_QUERY_LENGTH = 3;

    private EditText mSearchText;
    private ImageButton mClearResultsButton;
    private TextView mEmptyResultsTextView;

    private PhysiciansListAdapter mListAdapter;

    /**
     * These stay 0.0 when there is no launching intent or it lacks the extras, because
     * getDoubleExtra falls back to the default of 0.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get arguments
        String profileId = null;
        Intent intent = getIntent();
        if (intent != null)
        {
            mLatitude = intent.getDoubleExtra(LATITUDE_EXTRA_KEY, 0);
            mLongitude = intent.getDoubleExtra(LONGITUDE_EXTRA_KEY, 0);

            // The profile id is read with a literal key, not one of the constants above, and stays
            // null when it is absent; it is only passed on to the adapter.
            profileId = intent.getStringExtra("profileId");
        }

        setContentView(R.layout.search_list_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.title_doctors));
        setActionBarSubtitle(getString(R.string.subtitle_doctor_name));

        // The adapter starts with an empty list and is refilled only by the query callback or
        // cleared by the short-query branch.
        mListAdapter = new PhysiciansListAdapter(this, new ArrayList<Physician>(), profileId, false);

        mSearchText = (EditText) findViewById(R.id.searchBox);
        mClearResultsButton = (ImageButton) findViewById(R.id.clear_filter_button);
        mEmptyResultsTextView = (TextView) findViewById(R.id.emptyResultsTextView);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(mListAdapter);

        mSearchText.setHint(getString(R.string.enter_a_name));

        // set up text change watcher
        mSearchText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            public void afterTextChanged(Editable s)
            {
                // Visibility follows the untrimmed length, so text of only spaces still shows the
                // clear button even though no query runs.
                mClearResultsButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                // validate query length
                String query = s.toString().trim();
                // Every edit that leaves at least three trimmed characters starts a new request,
                // so typing "abcd" one letter at a time sends two requests.
                if (query.length() >= MINIMUM_QUERY_LENGTH)
                {
                    // Progress is shown before the request and hidden at the end of the callback
                    // on both the result and no-result paths.
                    showProgress();
                    mEmptyResultsTextView.setVisibility(View.GONE);
                    // execute query
                    SyriraClient.getSharedInstance().getPhysiciansWithLatitudeAndLongitudeAndQuery(mLongitude, mLatitude, query, new ServiceClientCompletion<ResponseResult>()
                    {
                        @Override
                        public void onCompletion(ServiceResultStatus status, int httpStatusCode, ResponseResult resultValue)
                        {
                            if (resultValue != null && resultValue.parameters != null)
                            {
                                // The physicians come back under the "physician" key of the
                                // response parameters, and the cast is unchecked.
                                @SuppressWarnings("unchecked")
                                List<Physician> results = (ArrayList<Physician>) resultValue.parameters.get("physician");
                                mListAdapter.setPhysicians(results);
                                // A missing or empty list shows the no-doctors message and records
                                // a no-result tracking event. A non-empty list leaves the message
                                // hidden, as set before the request.
                                if (results == null || results.isEmpty())
                                {
                                    mEmptyResultsTextView.setVisibility(View.VISIBLE);
                                    TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.NO_RESULT_SEARCH_QUERY);
                                }
                            }
                            else
                            {
                                // A null response or null parameters clears the list and shows the
                                // message, but records no tracking event.
                                mListAdapter.setPhysicians(null);
                                mEmptyResultsTextView.setVisibility(View.VISIBLE);
                            }
                            // The adapter is notified after either branch so the list view redraws
                            // with the new contents.
                            mListAdapter.notifyDataSetChanged();
                            hideProgress();
                        }
                    });
                }
                else
                {
                    // Short text clears the list locally with no progress indicator or request;
                    // the empty-results message is left as it was.
                    mListAdapter.setPhysicians(null);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });

        // optimize for single-line entry
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_GO);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    // The result is the untrimmed text, so it can be shorter than the query
                    // minimum or even empty.
                    String doctorName = mSearchText.getText().toString();

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(DOCTOR_NAME_EXTRA_KEY, doctorName);

                    // finish activity and set result OK
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                // Returning false leaves the action unconsumed for the default handling, even
                // after the Go branch has finished the activity.
                return false;
            }
        });

        // add results clear button
        mClearResultsButton.setVisibility(View.GONE);
        mClearResultsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires the watcher, which hides this button and clears the
                // list through the short-query branch.
                mSearchText.setText("");
            }
        });

        mEmptyResultsTextView.setText(getString(R.string.no_doctors_found));
    }
}
