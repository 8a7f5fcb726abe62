/*
 * Lists the saved physicians either for the main profile or for the secondary profile named by a
 * "profileId" argument, with a multi-select edit mode for deleting them. onViewCreated resolves
 * the profile and wires the adapter callbacks, and onResume reloads the rows. The main profile's
 * rows come from ProfileManager's doctors list and a secondary profile's come from a web service
 * call. onPause clears the selection. Deleting goes through a confirmation dialog, then follows
 * the same main-or-secondary split and removes the rows locally on success. clearSelection casts
 * the host to EditActivity, so the fragment must live in one.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment containing user's saved Physicians (doctors)
 */
public class SavedDoctorsFragment
    extends BaseFragment
{
    /**
     * Stays null when there is no "profileId" argument, which makes the fragment work on the main
     * profile.
     */
    private SecondaryProfile mSecondaryProfile = null;


    private SelectablePhysicianListAdapter mListAdapter;
    private FindADoctorNavigator mNavigator;


    /**
     * Set by the container through setNavigator so the adapter can switch to the find-a-doctor
     * screen; it may be left unset.
     */
    interface FindADoctorNavigator
    {
        void navigateToFindADoctor();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.saved_doctors_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Records the screen each time the view is created.
        TrackingHelper.trackCustomAppState("Doctors");

        // acquire secondary profile for this fragment
        String profileId = null;
        Bundle arguments = this.getArguments();
        if (arguments != null)
        {
            // Same key that SavedDoctorsPagerAdapter writes into the arguments.
            profileId = arguments.getString("profileId");
            if (profileId != null) {
                mSecondaryProfile = ProfileManager.getInstance().profile.secondaryProfileWithId(profileId);
            }
        }


        //-------------------------------------------------
        // Configure ListView
        //-------------------------------------------------

        // setup ListView
        ListView listView = (ListView) view.findViewById(R.id.savedDoctorsList);


        // setup ListView adapter
        mListAdapter = new SelectablePhysicianListAdapter(
                getActivity(),
                new ArrayList<Physician>(),
                profileId);
        // Leaving edit mode clears the selection; starting it needs no action here.
        mListAdapter.setEditModeListener(new EditActivity.EditModeListener()
        {

            @Override
            public void editModeStarted()
            {

            }

            @Override
            public void editModeFinished()
            {
                clearSelection();
            }
        });
        // Only the remove item acts, by asking for confirmation first. Returning false leaves the
        // click unconsumed.
        mListAdapter.setMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.remove) {
                    confirmDoctorsDeletion();
                }
                return false;
            }
        });
        // The adapter runs this to jump to the find-a-doctor screen; it is a no-op until a
        // navigator has been set.
        mListAdapter.setNavigateToFad(new Runnable() {
            @Override
            public void run()
            {
                if (mNavigator != null) {
                    mNavigator.navigateToFindADoctor();
                }
            }
        });
        listView.setAdapter(mListAdapter);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume shows changes to the saved doctors made while this fragment
        // was paused.
        loadPhysicians();
    }


    private void loadPhysicians()
    {

        // The old selection is dropped before new rows arrive, because it refers to the rows being
        // replaced.
        mListAdapter.clearSelection();

        //-------------------------------------------------
        // Acquire saved physicians
        //-------------------------------------------------

        if (mSecondaryProfile == null)
        {
            //-------------------------------------------------
            // PROFILE : Read physicians from ProfileManager's copy
            // of Account object
            //-------------------------------------------------

            setPhysicians(ProfileManager.getInstance().doctors);
        }
        else
        {
            //-------------------------------------------------
            // SECONDARY PROFILE : Make webservice call
            // and get physicians for secondary profile
            //-------------------------------------------------

            SyriraClient syriraClient = SyriraClient.getSharedInstance();
            String accountId = ProfileManager.getInstance().getAccountId();

            // The call is asynchronous, and the list keeps its previous rows until the completion
            // arrives.
            syriraClient.getSavedDoctorsForSecondaryProfileWithCompletion(accountId, mSecondaryProfile, new ServiceClientCompletion<ResponseResult>() {

                @Override
                public void onCompletion(ServiceResultStatus resultStatus, int responseCode, ResponseResult resultValue) {
                    // On success the "physician" parameter is cast to a list; if it is null,
                    // setPhysicians passes null on unsorted.
                    if (resultStatus == ServiceResultStatus.SUCCESS) {

                        //-------------------------------------------------
                        // Success : Bind physicians to view
                        //-------------------------------------------------

                        List<Physician> physicians = (ArrayList<Physician>)resultValue.parameters.get("physician");

                        setPhysicians(physicians);
                    }
                    else {

                        //-------------------------------------------------
                        // Failure : Show error dialog
                        //-------------------------------------------------

                        Activity activity = getActivity();

                        // getActivity is null if the fragment was detached before the reply came,
                        // and then the error dialog is skipped.
                        if (activity != null) {
                            final String errorMessage = activity.getString(R.string.unknown_error_message);
                            ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, errorMessage, R.string.okay, activity);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        clearSelection();
    }


    /**
     * Sorts the given list in place by last name with case-sensitive compareTo; for the main
     * profile that is ProfileManager's own doctors list. A null list skips sorting and goes
     * straight to the adapter.
     */
    private void setPhysicians(List<Physician> physicians)
    {
        if (physicians != null) {
            Collections.sort(physicians, new Comparator<Physician>() {
                @Override
                public int compare(Physician lhs, Physician rhs) {
                    return lhs.lastName.compareTo(rhs.lastName);
                }
            });
        }

        this.mListAdapter.setPhysicians(physicians);
        this.mListAdapter.notifyDataSetChanged();
    }

    /**
     * Can be called before the view exists, since the adapter is null-checked. It also ends edit
     * mode on the host, which must be an EditActivity.
     */
    public void clearSelection()
    {
        if (this.mListAdapter != null)
        {
            this.mListAdapter.clearSelection();
            this.mListAdapter.notifyDataSetChanged();
        }

        EditActivity editActivity = (EditActivity)getActivity();
        if (editActivity != null) {
            editActivity.finishEditMode();
        }
    }

    private void confirmDoctorsDeletion()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // The selection is captured now, so the deletion acts on the rows selected when the dialog
        // opened. The count picks the plural title, for example 2 selects the plural form and
        // fills in 2.
        final List<Physician> selected = mListAdapter.getSelectedPhysicians();
        alert.setTitle(getResources().getQuantityString(R.plurals.doctors_delete_dialog, selected.size(), selected.size()));
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.DELETE_PHYSICIAN);
                deleteDoctors(selected);
            }
        });

        // Cancel only dismisses the dialog, so the selection and edit mode stay as they were.
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });
        alert.show();
    }

    private void deleteDoctors(final List<Physician> physicians)
    {
        // Rows are removed locally only when the call succeeds. The selection is cleared whatever
        // status the call returns.
        ServiceClientCompletion<ResponseResult> completion = new ServiceClientCompletion<ResponseResult>() {

            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult responseResult) {
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                    mListAdapter.removePhysicians(physicians);
                }
                else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, activity.getString(R.string.unknown_error_message), R.string.okay, activity);
                    }
                }
                clearSelection();
            }
        };

        // The main profile deletes through ProfileManager; a secondary profile deletes through the
        // web service with the account id. Both use the same completion.
        if (mSecondaryProfile == null)
        {
            ProfileManager.getInstance().removeDoctors(physicians, completion);
        }
        else
        {
            SyriraClient syriraClient = SyriraClient.getSharedInstance();
            String accountId = ProfileManager.getInstance().getAccountId();

            syriraClient.deleteDoctorsForSecondaryProfileWithCompletion(accountId, physicians, mSecondaryProfile, completion);

        }
    }

    /**
     * Replaces any earlier navigator; passing null turns the find-a-doctor shortcut into a no-op.
     */
    public void setNavigator(FindADoctorNavigator navigator)
    {
        mNavigator = navigator;
    }
}
