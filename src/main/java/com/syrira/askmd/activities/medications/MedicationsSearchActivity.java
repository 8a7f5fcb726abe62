/*
 * Lets the user type a medication name and pick a match from a list. When the trimmed text reaches
 * three characters, the activity fetches matches from MedicationManager if the device is online,
 * loads them into FilterMedicationAdapter, and then filters them locally as typing goes on.
 * Tapping a row marks the medication checked, sends it in a local "med-added" broadcast and closes
 * the screen. A lookup failure or lack of connection shows a dialog that either retries the same
 * term or closes the screen with RESULT_FAILED.
 */
package com.syrira.askmd.activities.medications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableArrayList;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.FilterMedicationAdapter;
import com.syrira.askmd.managers.MedicationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.List;

public class MedicationsSearchActivity extends BaseActivity
{

    /**
     * Extra key under which the picked medication travels in the broadcast.
     */
    public static final String RESULT_MEDICATION = "medication";
    /**
     * Result code set when the user declines to retry after an error.
     */
    private static final int RESULT_FAILED = 31;

    private EditText _searchEditText;
    private TextView _searchTermTextView;
    private TextView _searchTermDescriptionTextView;
    private View _searchMessageLayoutView;

    private ImageButton _clearMedicationFilter;

    private final ObservableArrayList<Medication> _medications = new ObservableArrayList<>();
    private FilterMedicationAdapter _medicationsListAdapter;

    private ListView _medicationsListView;

    /**
     * Last three-character term that was fetched. It starts empty, so the first three-character
     * term always fetches.
     */
    private String oldFilterString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_activity);
        this.setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.medications_search_title));

        _searchTermDescriptionTextView = (TextView)this.findViewById(R.id.searchTermDescriptionTextView);

        _searchEditText = (EditText)this.findViewById(R.id.searchBox);
        _searchEditText.setHint(R.string.medication_hint);
        // Removed again in onDestroy.
        _searchEditText.addTextChangedListener(filterTextWatcher);

        _searchTermTextView = (TextView)this.findViewById(R.id.searchTermTextView);
        _searchMessageLayoutView = this.findViewById(R.id.searchMessageLayout);
        _clearMedicationFilter = (ImageButton) this.findViewById(R.id.clear_filter_button);
        _clearMedicationFilter.setVisibility(View.GONE);
        _clearMedicationFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _searchEditText.setText("");
            }
        });

        _medicationsListView = (ListView)this.findViewById(R.id.list);
        _medicationsListAdapter = new FilterMedicationAdapter(this, R.layout.list_item, _medications);
        _medicationsListAdapter.getFilter().filter("");

        _medicationsListView.setAdapter(_medicationsListAdapter);

        _medicationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.MEDICATIONS_ADD);

                // Takes the row the adapter shows at this position, which may be a filtered subset
                // of the fetched results.
                Medication med = (Medication) _medicationsListView.getItemAtPosition(position);

                med.setChecked(true);

                Intent intent = new Intent("med-added");
                // The explicit cast needs Medication to implement Parcelable; otherwise it throws
                // ClassCastException.
                intent.putExtra(RESULT_MEDICATION, (Parcelable) med);
                LocalBroadcastManager.getInstance(MedicationsSearchActivity.this).sendBroadcast(intent);

                // No result is set here; the pick reaches listeners only through the broadcast.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        _searchEditText.removeTextChangedListener(filterTextWatcher);
    }

    /**
     * Offline, no request is made and the error dialog opens at once. In the callback, null counts
     * as failure, while any list, even an empty one, replaces the adapter contents and then filter
     * s is reapplied.
     */
    private void getMedications(final CharSequence s)
    {
        if (NetworkManager.instance.isOnline())
        {
            MedicationManager.instance.searchMedications(s.toString(), new Action<List<Medication>>()
            {
                @Override
                public void callback(List<Medication> value)
                {
                    if (value != null)
                    {
                        // An empty result shows the none-found text instead of the found text.
                        _searchTermDescriptionTextView.setText(value.size() > 0 ? R.string.medications_found : R.string.medications_none_found);

                        _medicationsListAdapter.setMedications(value);
                        _medicationsListAdapter.getFilter().filter(s.toString());
                    }
                    else
                    {
                        handleUnknownError(s);
                    }
                }
            });
        }
        else
        {
            handleNoConnectionError(s);
        }
    }

    /**
     * Retrying calls getMedications with the same term, so the dialog can come back on each
     * failure until a search succeeds or the user declines.
     */
    private void handleError(String message, final CharSequence searchTerm)
    {
        ErrorDialogHelper.handleError(message, this, new ErrorDialogHelper.ButtonClickListener()
        {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which)
            {
                getMedications(searchTerm);
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which)
            {
                Intent intent = new Intent();
                MedicationsSearchActivity.this.setResult(RESULT_FAILED, intent);
                MedicationsSearchActivity.this.finish();
            }
        });
    }

    private void handleNoConnectionError(CharSequence searchTerm)
    {
        handleError(this.getString(R.string.no_connection_message), searchTerm);
    }

    private void handleUnknownError(CharSequence searchTerm)
    {
        handleError(this.getString(R.string.unknown_error_message), searchTerm);
    }

    private final TextWatcher filterTextWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Uses the untrimmed length, so the clear button shows even when the text holds only
            // spaces.
            if (s.length() >= 1 && _clearMedicationFilter != null)
            {
                _clearMedicationFilter.setVisibility(View.VISIBLE);
            }
            else if (_clearMedicationFilter != null)
            {
                _clearMedicationFilter.setVisibility(View.GONE);
            }

            String filterString = s.toString().trim();

            // A fetch runs only at exactly three characters. For example, typing "asp" fetches,
            // "aspi" only filters locally, and deleting back to "asp" does not fetch again because
            // it equals oldFilterString. Longer text entered in one step is left to
            // afterTextChanged.
            if (filterString.length() == 3 && !filterString.equals(oldFilterString))
            {
                _searchTermDescriptionTextView.setText("");
                getMedications(filterString);

                oldFilterString = filterString;
            }
            else if (filterString.length() < 3)
            {
                _searchMessageLayoutView.setVisibility(View.GONE);
            }

            // For three or more characters the adapter filters locally, and the listener sets the
            // found or none-found text from the number of matches.
            if (filterString.length() >= 3)
            {
                _searchMessageLayoutView.setVisibility(View.VISIBLE);
                _searchTermTextView.setText("\"" + filterString + "\"");
                _medicationsListAdapter.getFilter().filter(filterString, new Filter.FilterListener()
                {
                    @Override
                    public void onFilterComplete(int i)
                    {
                        _searchTermDescriptionTextView.setText(i > 0 ? R.string.medications_found : R.string.medications_none_found);
                    }
                });
            }
            else
            {
                // Below three characters the adapter is emptied, so once the text reaches three
                // characters again, afterTextChanged sees an empty adapter and fetches.
                _medicationsListAdapter.clear();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void afterTextChanged(Editable s)
        {
            //strip leading whitespace
            int c = 0;
            // c stays at 0, so this removes leading space characters one at a time from the start
            // until the first non-space character or until the text is empty. Each delete changes
            // the Editable, so the watcher runs again.
            while (s.toString().length() > 0)
            {
                char x = s.charAt(c);
                if (!(Character.isSpaceChar(x)))
                {
                    break;
                }
                s.delete(c, c + 1);
                c--;
                c++;
            }
            // A fetch also runs whenever the adapter is empty at three or more characters, which
            // covers pasted text and the case where the list was cleared earlier.
            if (s.length() >= 3 && _medicationsListAdapter.isEmpty())
            {
                getMedications(s);
            }
        }
    };
}
