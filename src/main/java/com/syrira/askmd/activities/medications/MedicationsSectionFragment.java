/*
 * Shows one profile's medications in a list, with a search box as the list header, and lets the
 * user select items to enter an edit mode that can delete them. When the view is created, the code
 * picks the profile from the host intent's extras, builds or refills the adapter, and asks
 * ProfileManager to refresh the medications while progress shows. The adapter's
 * selectedMedications list drives edit mode through _selectedMedicationsListener: the first
 * selection starts it and emptying the list ends it. Medications sent in a local "med-added"
 * broadcast are added to the profile; the receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.syrira.askmd.activities.medications;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nascentdigital.util.observing.CollectionChange;
import com.nascentdigital.util.observing.ObservableListListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.util.List;

@SuppressLint("InflateParams")
public class MedicationsSectionFragment extends SectionFragment {

    /**
     * Either the primary profile or a secondary one looked up by the "profileId" extra; it is set
     * in onViewCreated, and if it is null, list setup and the refresh are skipped.
     */
    private BaseProfile _profile;
    private ListView _listView;
    /**
     * Removed from the list while edit mode is active and added back when edit mode ends.
     */
    private View _headerView;
    /**
     * Built lazily by updateListFromProfile and dropped in onDestroyView, so each new view gets
     * its own adapter.
     */
    private MedicationsListAdapter _listAdapter;

    /**
     * Expects a Medication parcelable under "medication" and adds it to _profile; progress is
     * hidden whatever the callback result is.
     */
    private BroadcastReceiver medReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress();
            Medication medication = intent.getParcelableExtra("medication");
            ProfileManager.getInstance().addMedication(_profile, medication, new Action<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    hideProgress();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained fragment does not get onCreate or onDestroy again on a configuration change,
        // so the receiver registered below stays registered exactly once across rotations.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

        // Pairs with the unregister in onDestroy; the two must stay in matching lifecycle
        // callbacks or the receiver leaks.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(medReceiver,
                new IntentFilter("med-added"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.medications_section_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        _listView = (ListView) view.findViewById(R.id.medicationsList);
        // Inflated without a parent because the ListView, not a layout, becomes its parent once it
        // is added as a header.
        _headerView = inflater.inflate(R.layout.medications_header_view, null);
        View searchBox = _headerView.findViewById(R.id.searchBox);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MedicationsSearchActivity.class);
                startActivity(intent);
            }
        });
        // Runs before updateListFromProfile sets the adapter; older ListView versions require
        // headers to be added before setAdapter.
        _listView.addHeaderView(_headerView);

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            String profileId = bundle.getString("profileId");
            ProfileManager manager = ProfileManager.getInstance();
            // A missing or empty id (TextUtils.isEmpty covers both null and "") selects the
            // primary profile; any other id is resolved among its secondary profiles.
            _profile = TextUtils.isEmpty(profileId) ? manager.profile : manager.profile.secondaryProfileWithId(profileId);
        } else {
            _profile = ProfileManager.getInstance().profile;
        }

        updateListFromProfile();
    }

    @Override
    public void onDestroy() {
        // If the fragment is already detached, getActivity returns null, and both the progress
        // cleanup and the unregister are skipped.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            // Clears a progress indicator still shown by a manager call whose callback has not run
            // yet.
            if (activity.isShowingProgress())
                activity.hideProgress();

            LocalBroadcastManager.getInstance(activity).unregisterReceiver(medReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The adapter holds the old activity's context, so a new one is built for the next view.
        _listAdapter = null;
        super.onDestroyView();
    }

    /**
     * The adapter and the selection listener are created once per view; later calls only swap the
     * data, so the listener is never attached twice. Each call then refreshes medications from the
     * manager.
     */
    private void updateListFromProfile() {
        if (_profile != null) {
            if (_listAdapter == null) {
                _listAdapter = new MedicationsListAdapter(getActivity(), _profile.medications);
                _listView.setAdapter(_listAdapter);
                // Selection is tracked by the adapter's selectedMedications, not by the ListView's
                // own choice state.
                _listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                _listAdapter.selectedMedications.addObservableCollectionListener(_selectedMedicationsListener);
            } else {
                _listAdapter.resetMedications(_profile.medications);
            }
            // Runs on every call, so each new view triggers a refresh from the manager.
            updateMedications();
        }
    }

    /**
     * Wraps the manager refresh in progress show/hide; the Boolean result is ignored.
     */
    private void updateMedications() {
        showProgress();

        ProfileManager manager = ProfileManager.getInstance();
        manager.updateMedications(_profile, new Action<Boolean>() {
            @Override
            public void callback(Boolean result) {
                hideProgress();
            }
        });
    }

    /**
     * Called when edit mode finishes, so that leaving edit mode drops the whole selection.
     */
    private void clearSelectedMedications() {
        _listAdapter.selectedMedications.clear();
    }

    /**
     * Offline, no request is sent and the retryable error dialog appears instead. Online, one
     * delete request goes out per selected medication, each with its own progress show/hide, and
     * any false result opens the unknown-error dialog.
     */
    private void deleteSelectedMedications() {
        if (NetworkManager.instance.isOnline()) {
            for (Medication medication : _listAdapter.selectedMedications) {
                showProgress();
                ProfileManager.getInstance().deleteMedication(_profile, medication, new Action<Boolean>() {
                    @Override
                    public void callback(Boolean result) {
                        hideProgress();
                        if (!result) handleUnknownError();
                    }
                });
            }
        } else {
            handleNoConnectionError();
        }
    }

    /**
     * A change that leaves exactly one selected item after an insert starts edit mode, and a
     * removal that empties the list finishes it; every change then sets the edit-mode title to the
     * count, so selecting three medications shows "3".
     */
    private ObservableListListener<Medication> _selectedMedicationsListener = new ObservableListListener<Medication>() {
        @Override
        public void onObservableCollectionChanged(List<Medication> list, CollectionChange change, int offset, int length) {
            // The host activity must be an EditActivity, or this cast fails.
            EditActivity activity = (EditActivity) getActivity();

            switch (change) {
                case INSERT:
                    // A size of 1 after an insert means this is the first selection; later inserts
                    // only update the title.
                    if (list.size() == 1)
                        activity.startEditMode(new EditActivity.EditModeListener() {
                            @Override
                            public void editModeStarted() {
                                _listView.removeHeaderView(_headerView);
                            }

                            @Override
                            public void editModeFinished() {
                                clearSelectedMedications();
                                _listView.addHeaderView(_headerView);
                            }
                        }, new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.remove) {
                                    deleteSelectedMedications();
                                }
                                // Returning false does not consume the click, so normal menu
                                // handling continues after the delete starts.
                                return false;
                            }
                        });
                    break;
                case REMOVE:
                    if (list.isEmpty()) {
                        activity.finishEditMode();
                    }
            }

            activity.setEditModeTitle(String.valueOf(list.size()));
        }
    };

    /**
     * Shows the message in a dialog whose positive button retries deleting the current selection;
     * the negative button does nothing.
     */
    private void handleError(String message) {
        ErrorDialogHelper.handleError(message, getActivity(), new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int whichButton) {
                deleteSelectedMedications();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int whichButton) {}
        });
    }

    private void handleNoConnectionError() {
        handleError(getString(R.string.no_connection_message));
    }

    private void handleUnknownError() {
        handleError(getString(R.string.unknown_error_message));
    }
}
