/*
 * Lists a profile's past consultations and manages multi-select deletion. It observes
 * ProfileManager's consultations state (field 4). While fetching or deleting, it shows progress.
 * Otherwise it filters the manager's consultations by the set profile ID and feeds them to a
 * ConsultationsListAdapter that is created on first use. Selection changes in the adapter drive
 * the activity's edit mode, and the edit mode's remove action deletes the selected consultations
 * locally and on the server. Item taps go to ConsultationItemClickListener, which calls back into
 * showResults.
 */
package com.syrira.askmd.activities.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.CollectionChange;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListListener;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Show a list of all the past consultations.
 */
public class ConsultationsSectionFragment extends SectionFragment
{
    private ListView _list;

    private ConsultationsListAdapter _adapter;

    private TextView _noConsultationsTaken;

    private ObservableListener _profileManagerListener;

    /**
     * False until setProfileID is called; until then, state changes never populate the list.
     */
    private boolean _profileIDisSet;

    /**
     * May be null, in which case it matches only consultations whose summary has no profile ID.
     */
    private String _profileID;

    /**
     * Keeps the activity's edit mode in step with the adapter's selected consultations.
     */
    private ObservableListListener<Consultation> _selectedConsultationsListener =
        new ObservableListListener<Consultation>()
        {
            @Override
            public void onObservableCollectionChanged(List<Consultation> collection,
                CollectionChange type, int startIndex, int rowCount)
            {
                EditActivity activity = (EditActivity)getActivity();
                switch (type)
                {
                    case INSERT:
                        // A size of 1 after an insert means the first item was just selected. Edit
                        // mode therefore starts once and single-choice clicks are turned off;
                        // further inserts only update the title.
                        if (collection.size() == 1)
                        {
                            _list.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            activity.startEditMode(new EditActivity.EditModeListener()
                            {
                                @Override
                                public void editModeStarted()
                                {

                                }

                                @Override
                                public void editModeFinished()
                                {
                                    // However edit mode ends, the selection is cleared and single
                                    // choice is restored.
                                    clearSelectedConsultations();
                                }
                            }, new MenuItem.OnMenuItemClickListener()
                            {
                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    if (item.getItemId() == R.id.remove)
                                    {
                                        deleteSelectedConsultations();
                                    }
                                    // Returns false, so the click is not reported as consumed.
                                    return false;
                                }
                            });
                        }
                        break;
                    case REMOVE:
                        // Removing the last selected item ends edit mode.
                        if (collection.isEmpty())
                        {
                            activity.finishEditMode();
                        }
                        break;
                }
                // Runs for every change type, so the title always shows the current selection
                // count, e.g. "2" after a second selection.
                activity.setEditModeTitle(String.valueOf(collection.size()));
            }
        };

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter exists only after a non-empty list has been shown, so before that there is
        // nothing to refresh.
        if (_adapter != null)
        {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.consultations_section_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // retain reference to list view and empty label
        _list = (ListView)view.findViewById(R.id.consultationList);
        _noConsultationsTaken = (TextView)view.findViewById(R.id.noConsultationsTaken);

        // observe consultation state changes (field 4)
        _profileManagerListener = new ObservableListener()
        {
            public void onObservableChanged(Object sender, ObservableField field, String propertyName, Object oldValue, Object newValue)
            {
                // Notifications for other fields are ignored; for field 4, newValue is cast to the
                // state enum.
                if (field.value() == 4)
                    onConsultationsStateChanged((ProfileManager.ConsultationsState)newValue);
            }
        };
        ProfileManager profileManager = ProfileManager.getInstance();
        profileManager.addObservableListener(_profileManagerListener, 4);
        // Applies the current state right away so the view matches it without waiting for a
        // change.
        onConsultationsStateChanged(profileManager.consultationsState);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the same listener and field that onViewCreated registered.
        ProfileManager.getInstance().removeObservableListener(_profileManagerListener, 4);

        if (isShowingProgress())
        {
            hideProgress();
        }

        super.onDestroy();
    }

    private void clearSelectedConsultations()
    {
        ConsultationsListAdapter adapter = (ConsultationsListAdapter)_list.getAdapter();
        adapter.clearSelection();
        _list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void deleteSelectedConsultations()
    {
        // The list stays disabled until the server call completes.
        _list.setEnabled(false);
        ConsultationsListAdapter adapter =
            (ConsultationsListAdapter)_list.getAdapter();
        // The selection is read before the adapter removes the rows locally; the server request
        // then uses this list.
        List<Consultation> consultationsToDelete = adapter.getSelectedConsultations();
        adapter.deleteSelectedConsultations();
        ProfileManager.getInstance().deleteConsultationsWithCompletion(consultationsToDelete,
            new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus status, int statusCode,
                                         ResponseResult result)
                {
                    // A null activity means the fragment is detached, so all UI updates are
                    // skipped.
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        hideProgress();
                        _list.setEnabled(true);
                        // On failure only a warning is shown; the adapter is left as it is.
                        if (status != ServiceResultStatus.SUCCESS)
                        {
                            // show a warning dialog when the deletion failed
                            ErrorDialogHelper.handleWarning(R.string.failed_connection_title,
                                getActivity()
                                    .getResources()
                                    .getString(R.string.unknown_error_message),
                                R.string.okay,
                                getActivity());
                        }
                    }
                }
        });
    }

    private void onConsultationsStateChanged(ProfileManager.ConsultationsState newValue)
    {
        // Either busy state only shows progress and leaves the list untouched.
        if (newValue == ProfileManager.ConsultationsState.FETCHING || newValue == ProfileManager.ConsultationsState.DELETING)
        {
            showProgress();
        }
        else 
        {
            // The list is rebuilt only once a profile ID is set and the activity is not in edit
            // mode, so a refresh never disturbs a selection in progress. getActivity() must be an
            // EditActivity here.
            if(_profileIDisSet && !((EditActivity)this.getActivity()).inEditMode())
            {
                int size = ProfileManager.getInstance().consultations.size();
                List<Consultation> consultation_data = new ArrayList<Consultation>();
                for (int i = 0; i < size; i++)
                {
                    // Reads the manager's list backwards: with size 3 it visits indices 2, 1, 0,
                    // so the last stored consultation appears first.
                    Consultation consultation = ProfileManager.getInstance().consultations.get(size - 1 - i);
                    // A null profile ID matches only summaries without one; otherwise IDs compare
                    // case-insensitively, so "abc" matches "ABC".
                    if ((_profileID == null && consultation.consultSummary.getProfileID() == null) ||(_profileID != null && _profileID.equalsIgnoreCase(consultation.consultSummary.getProfileID())))
                    {
                        consultation_data.add(consultation);
                    }
                }

                if (consultation_data.size() > 0)
                {
                    _noConsultationsTaken.setVisibility(View.GONE);
                    _list.setVisibility(View.VISIBLE);
                    
                    // An existing adapter is updated in place, so the selection listener and click
                    // listener stay attached.
                    if (_adapter != null)
                    {
                        _adapter.updateConsultations(consultation_data);
                    }
                    else
                    {
                        _adapter = new ConsultationsListAdapter(getActivity(), R.layout.consultations_list_item, consultation_data);
                        // The selection listener and the item click listener are set only here,
                        // once per adapter.
                        _adapter.selectedConsultations.addObservableCollectionListener(_selectedConsultationsListener);
    
                        Context theContext = getActivity();
    
                        _list.setOnItemClickListener(new ConsultationItemClickListener(this, theContext));
                        _list.setAdapter(_adapter);
                    }
                }
                else
                {
                    // With no matching consultations the empty label replaces the list; an
                    // existing adapter keeps its old data.
                    _noConsultationsTaken.setVisibility(View.VISIBLE);
                    _list.setVisibility(View.GONE);
                }
                // Progress is hidden on both branches, including when no consultations matched.
                hideProgress();
            }
        }
    }

    /**
     * Opens the summary screen for a topic type; NO_GUIDANCE and INFO_CARD share the quick guide
     * screen.
     */
    final void showResults(TopicType topicType)
    {
        Intent intent = null;

        switch (topicType)
        {
            case DIAGNOSTIC:
                intent = new Intent(getActivity(), SymptomsConsultationSummaryActivity.class);
                break;
            case MANAGEMENT:
                intent = new Intent(getActivity(), ManagementConsultationSummaryActivity.class);
                break;
            case NO_GUIDANCE:
                intent = new Intent(getActivity(), QuickGuideConsultationSummaryActivity.class);
                break;
            case INFO_CARD:
                intent = new Intent(getActivity(), QuickGuideConsultationSummaryActivity.class);
                break;
        }

        // Every summary screen receives the "Fetch" extra set to true.
        intent.putExtra("Fetch", true);
        startActivity(intent);
    }

    /**
     * Records the profile whose consultations are shown; a null ID is accepted.
     */
    public void setProfileID(String profileID)
    {
        this._profileIDisSet = true;
        this._profileID = profileID;
        // Refreshes at once only when isInLayout() is true; otherwise the new ID takes effect at
        // the next consultations state change.
        if(isInLayout())
        {
            onConsultationsStateChanged(ProfileManager.getInstance().consultationsState);
        }
    }

}
