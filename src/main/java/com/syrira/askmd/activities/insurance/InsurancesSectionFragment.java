/*
 * Shows the insurance of either the main profile or, when a "profileId" argument is given, the
 * matching secondary profile held by ProfileManager. updateView shows a one-row list when the
 * profile has an insurance with a carrier name, or else the empty message and an add link, and it
 * runs both when the view is created and on every resume, so changes made on the detail screen
 * appear on return. Deleting starts from the edit-mode remove item and a confirmation dialog, then
 * clears the insurance locally, sends the update and restores the old value if the service reports
 * failure.
 */
package com.syrira.askmd.activities.insurance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.activities.profile.InsuranceProfileActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;

/**
 * Fragment to show the list of insurances
 */
public class InsurancesSectionFragment extends SectionFragment
{
    //region Fields

    private ListView mListView;
    private TextView mNoInsuranceTextView;
    private TextView mAddInsuranceTextView;
    private InsurancesListAdapter mListAdapter;
    /**
     * Null or empty selects the main profile; any other value is looked up as a secondary profile
     * id.
     */
    private String mProfileId = null;
    //endregion


    //region Lifecycle


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.insurances_section_fragment, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Read before the adapter and the add-link handler are built, because both use mProfileId.
        final Bundle arguments = getArguments();
        if (arguments != null)
            mProfileId = arguments.getString("profileId");

        mListView = (ListView) view.findViewById(R.id.insuranceList);
        mNoInsuranceTextView = (TextView) view.findViewById(R.id.noInsurance);
        mAddInsuranceTextView = (TextView) view.findViewById(R.id.addInsurance);

        mListAdapter = new InsurancesListAdapter(getActivity(), R.layout.insurance_list_item, new ArrayList<InsuranceProfile>());
        mListAdapter.setProfileId(mProfileId);
        mListAdapter.setEditModeListener(new EditActivity.EditModeListener()
        {
            @Override
            public void editModeStarted()
            {
            }

            @Override
            public void editModeFinished()
            {
                // Leaving edit mode clears the checked rows so no checkbox stays ticked.
                mListAdapter.clearSelection();
            }
        });

        mListAdapter.setMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.remove)
                {
                    confirmInsuranceDeletion();
                }
                // Returns false for every item, including remove after the dialog has been shown.
                return false;
            }
        });
        mListView.setAdapter(mListAdapter);

        mAddInsuranceTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent(getActivity(), InsuranceProfileActivity.class);
                if (!TextUtils.isEmpty(mProfileId))
                    intent.putExtra("profileId", mProfileId);
                startActivity(intent);
            }
        });

        // onResume runs updateView again right after this, so on first display the view is filled
        // twice.
        updateView();

        TrackingHelper.trackCustomAppState("Insurance");
    }

    final void updateView()
    {
        final BaseProfile profile = getProfile();
        // When getProfile returns null the views are left as they are.
        if (profile != null)
        {
            if (hasInsurance(profile))
            {
                // Clearing before adding keeps exactly one row, since a profile holds a single
                // insuranceProfile; it also drops any checked-row selection.
                mListAdapter.clear();
                mListAdapter.add(profile.insuranceProfile);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                mNoInsuranceTextView.setVisibility(View.GONE);

                mAddInsuranceTextView.setVisibility(View.GONE);
            }
            else
            {
                // The adapter keeps its old row here; the list is only hidden.
                mListView.setVisibility(View.GONE);
                mNoInsuranceTextView.setVisibility(View.VISIBLE);

                mAddInsuranceTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private BaseProfile getProfile()
    {
        final Profile profile = ProfileManager.getInstance().profile;
        // An empty id returns the main profile itself; otherwise the secondary profile found by
        // that id.
        return !TextUtils.isEmpty(mProfileId) ? profile.secondaryProfileWithId(mProfileId) : profile;
    }

    private boolean hasInsurance(BaseProfile profile)
    {

        // Insurance counts as present only when it has a plan-and-carrier object with a non-empty
        // carrier name; for example, an insurance holding only an ID number is treated as missing.
        return profile.insuranceProfile != null &&
            profile.insuranceProfile.getInsurancePlanAndCarrier() != null &&
            !TextUtils.isEmpty(profile.insuranceProfile.getInsurancePlanAndCarrier().getCarrierName());
    }

    private void confirmInsuranceDeletion()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.insurance_delete_dialog));

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                deleteInsurance();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        alert.create().show();
    }

    private void deleteInsurance()
    {

        final ProfileManager manager = ProfileManager.getInstance();

        // Main and secondary profiles are saved through different ProfileManager calls, but both
        // branches clear the insurance first and roll it back on failure.
        if (TextUtils.isEmpty(mProfileId))
        {
            final Profile profile = manager.profile;
            final InsuranceProfile old = profile.insuranceProfile;

            // Cleared before the request so the profile sent to the service no longer has the
            // insurance; old is kept for the rollback.
            profile.insuranceProfile = null;

            showProgress();

            manager.editAndUpdateMedicalInfoOnly(profile, new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus resultStatus, int responseCode, ResponseResult resultValue)
                {
                    if (resultStatus != ServiceResultStatus.SUCCESS)
                    {
                        // Restore the previous insurance when the update failed
                        profile.insuranceProfile = old;

                        // A screen left meanwhile has no activity to show the warning on.
                        if (isAdded())
                        {
                            ErrorDialogHelper.handleWarning(R.string
                                    .empty_dialog_title, getString(R.string.unknown_error_message), R.string
                                    .okay,
                                getActivity());
                        }
                    }

                    // Runs on success and on failure alike, so the view shows the empty state
                    // after a successful delete or the restored row after a failed one.
                    hideProgress();
                    updateView();
                }
            });
        }
        else
        {
            // The secondary profile is looked up again by id instead of reusing the result of
            // getProfile.
            final SecondaryProfile profile = manager.profile.secondaryProfileWithId(mProfileId);
            final InsuranceProfile old = profile.insuranceProfile;

            profile.insuranceProfile = null;

            showProgress();

            manager.editAndUpdateSecondaryProfile(profile, new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus resultStatus, int responseCode, ResponseResult resultValue)
                {
                    if (resultStatus != ServiceResultStatus.SUCCESS)
                    {
                        // Restore the previous insurance when the update failed
                        profile.insuranceProfile = old;

                        // As in the main-profile branch, the warning needs an attached fragment
                        // for getString and getActivity.
                        if (isAdded())
                        {
                            ErrorDialogHelper.handleWarning(R.string
                                    .empty_dialog_title, getString(R.string.unknown_error_message), R.string
                                    .okay,
                                getActivity());
                        }
                    }

                    hideProgress();
                    updateView();
                }
            });
        }
    }

    //endregion

}
