/*
 * Lets the user search for a city by typing, and returns the chosen City to the caller as a result
 * extra. Each change to text of three or more characters sends the query to GeoNameService, with
 * progress shown until the reply arrives; shorter text clears the results. The clear button shows
 * only while there is text, and tapping it empties the field, which clears the list through the
 * same watcher. Tapping a row returns that city with RESULT_OK and closes the screen.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.City;
import com.syrira.askmd.services.geonames.GeoNameService;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.ArrayList;

/**
 * Select city screen.
 */
public class SelectCityActivity
    extends BaseActivity
{
    //-------------------------------------------------------------------------
    // region Constants
    //-------------------------------------------------------------------------

    public static final String CITY_EXTRA_KEY = "city";
    /**
     * For example "Tor" starts a search, while "To" just clears the list.
     */
    private static final int MIN_QUERY_LENGTH = 3;

    //endregion


    //-------------------------------------------------------------------------
    // region Fields
    //-------------------------------------------------------------------------

    private EditText mSearchText;
    private ImageButton mClearButton;
    private CityListAdapter mListAdapter;

    //endregion


    //-------------------------------------------------------------------------
    // region Lifecycle
    //-------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_activity);

        // Initialize views
        setToolBar(true);
        setActionBarTitle(getString(R.string.title_doctors));
        setActionBarSubtitle(getString(R.string.subtitle_location));

        mSearchText = (EditText)findViewById(R.id.searchBox);
        mClearButton = (ImageButton)findViewById(R.id.clear_filter_button);
        ListView savedDoctorsListView = (ListView)findViewById(R.id.list);
        mListAdapter = new CityListAdapter(this);
        savedDoctorsListView.setAdapter(mListAdapter);

        // setup available cities list
        mSearchText.setHint(getString(R.string.location_hint));
        mSearchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }


            @Override
            public void afterTextChanged(final Editable query)
            {
                // Runs on every edit, so the button tracks whether the field has any text.
                mClearButton.setVisibility(query.length() > 0 ? View.VISIBLE : View.GONE);

                // if we have a great enough number of characters, search for cities
                if (query.length() >= MIN_QUERY_LENGTH)
                {
                    // Progress is shown once per request, and each reply hides it.
                    showProgress();

                    // Each qualifying keystroke sends its own request with the full current text.
                    GeoNameService.getSharedInstance().getCitiesMatchingInput(query.toString(), new ServiceClientCompletion<ResponseResult>()
                    {
                        @Override
                        public void onCompletion(ServiceResultStatus serviceResultStatus,
                                                 int responseCode,
                                                 ResponseResult resultValue)
                        {
                            // The status is not checked; only the result decides. A null result or
                            // null parameters leave the list unchanged, but progress is still
                            // hidden.
                            if ((resultValue != null) && (resultValue.parameters != null))
                            {
                                // A reply without a "cities" entry shows an empty list instead of
                                // keeping old rows.
                                if (resultValue.parameters.get("cities") == null)
                                {
                                    mListAdapter.updateCities(new ArrayList<City>());
                                }
                                else
                                {
                                    mListAdapter.updateCities((ArrayList<City>)resultValue.parameters.get("cities"));
                                }
                            }

                            hideProgress();
                        }
                    });
                }

                // otherwise, clear existing results
                else
                {
                    // Shorter text drops any earlier results so stale cities are not offered.
                    mListAdapter.updateCities(new ArrayList<City>());
                }
            }
        });

        // Hidden at start because the search field begins empty.
        mClearButton.setVisibility(View.GONE);
        mClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires afterTextChanged, which hides this button and clears
                // the list.
                mSearchText.setText("");
            }
        });

        savedDoctorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                City city = (City)mListAdapter.getItem(position);

                Intent returnIntent = new Intent();
                // The City goes in as a Parcelable or Serializable extra under CITY_EXTRA_KEY, for
                // the caller to read in its result handling.
                returnIntent.putExtra(CITY_EXTRA_KEY, city);
                // RESULT_OK together with finish hands the chosen city back to the caller.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    //endregion
}
