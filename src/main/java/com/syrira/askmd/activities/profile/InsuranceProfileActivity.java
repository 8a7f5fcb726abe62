/*
 * Lets the user view and edit one insurance entry (carrier and plan, identification number, group
 * number) for either the primary profile or a secondary one, and saves it through ProfileManager.
 * Starting values come from an InsuranceProfile in the launching intent and are copied into
 * fields. The carrier and plan are picked in SelectInsuranceActivity and come back through
 * onActivityResult, while the two text fields write back into their fields on every edit. On save,
 * a missing carrier and plan only shows a warning. Otherwise the new InsuranceProfile is set on
 * the shared profile object before the server call, and the previous one is put back if the call
 * fails.
 */
package com.syrira.askmd.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.physicians.SelectInsuranceActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

public class InsuranceProfileActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the existing InsuranceProfile used to prefill the
     * screen.
     */
    public final static String INSURANCE_PROFILE_EXTRA_KEY = "insurance-profile";

    /**
     * Request code that onActivityResult matches to recognise the result from
     * SelectInsuranceActivity.
     */
    private static final int SELECT_INSURANCE_REQUEST_CODE = 9000;

    /**
     * Id of the secondary profile being edited; null or empty means the primary profile is edited,
     * as decided in saveInsuranceProfile.
     */
    private String mProfileId = null;

    /**
     * Chosen carrier and plan; while null, the save action only warns and updateView shows the
     * select prompt instead of the selected summary.
     */
    private InsurancePlanAndCarrier mInsurancePlanAndCarrier = null;

    /**
     * Kept in step with the identification field by its TextWatcher, so saving reads this value
     * rather than the view.
     */
    private String mIdentificationNumber = null;

    private String mGroupNumber = null;

    private View mSelectInsuranceView;

    private View mSelectedInsuranceView;

    private TextView mSelectedCarrierTextView;

    private TextView mSelectedPlanTextView;

    private EditText mIdentificationNumberEditText;

    private EditText mGroupNumberEditText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initialize this view
        this.setContentView(R.layout.profile_insurance_activity);
        this.setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.insurance));

        // initialize extras
        final Intent intent = this.getIntent();
        if (intent != null) {

            // The "profileId" extra is optional; when it is absent the id stays null and saving
            // goes to the primary profile.
            this.mProfileId = intent.getStringExtra("profileId");

            InsuranceProfile insurance = intent.getParcelableExtra(INSURANCE_PROFILE_EXTRA_KEY);
            // With no insurance extra, all three values stay null and the screen starts empty with
            // the select prompt shown.
            if (insurance != null) {

                this.mInsurancePlanAndCarrier = insurance.getInsurancePlanAndCarrier();
                this.mIdentificationNumber = insurance.getIdentification();
                this.mGroupNumber = insurance.getGroup();
            }
        }

        // initialize the view
        this.configureView();
        // configureView must run first because updateView writes to the view references it looks
        // up.
        this.updateView();
    }

    // CONFIGURATION METHODS

    private void configureView() {

        // initialize view references
        this.mSelectInsuranceView = this.findViewById(R.id.selectInsurance);
        this.mSelectedInsuranceView = this.findViewById(R.id.selectedInsurance);
        this.mSelectedCarrierTextView = (TextView)this.findViewById(R.id.selectedCarrier);
        this.mSelectedPlanTextView = (TextView)this.findViewById(R.id.selectedPlan);

        this.mIdentificationNumberEditText = (EditText)this.findViewById(R.id.identificationEditText);

        // select insurance click listener
        final View.OnClickListener selectInsuranceClickListener = new View.OnClickListener() {

            public void onClick(final View view) {

                final Intent intent = new Intent(InsuranceProfileActivity.this, SelectInsuranceActivity.class);
                InsuranceProfileActivity.this.startActivityForResult(intent, SELECT_INSURANCE_REQUEST_CODE);
            }
        };

        // configure listeners
        this.mSelectInsuranceView.setOnClickListener(selectInsuranceClickListener);
        this.mSelectedInsuranceView.setOnClickListener(selectInsuranceClickListener);

        // Shared by both text fields: the keyboard is hidden as soon as a field loses focus.
        final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                if (!hasFocus) {

                    InsuranceProfileActivity.this.hideKeyboard(v);
                }
            }
        };

        // Configure text fields
        this.mIdentificationNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start,
                final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start,
                final int before, final int count) {

            }

            // Copies the whole current text on every change, so mIdentificationNumber always
            // matches what is shown, including text set by updateView.
            @Override
            public void afterTextChanged(final Editable editable) {

                InsuranceProfileActivity.this.mIdentificationNumber = editable.toString();
            }
        });
        this.mIdentificationNumberEditText.setOnFocusChangeListener(onFocusChangeListener);

        // The group field's watcher mirrors its text into mGroupNumber in the same way as the
        // identification field.
        this.mGroupNumberEditText = (EditText)this.findViewById(R.id.groupEditText);
        this.mGroupNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start,
                final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start,
                final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {

                InsuranceProfileActivity.this.mGroupNumber = editable.toString();
            }
        });
        this.mGroupNumberEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Shows either the select prompt or the selected carrier and plan, never both, depending on
     * whether mInsurancePlanAndCarrier is set, then refills both text fields.
     */
    private void updateView() {

        if (this.mInsurancePlanAndCarrier != null) {

            this.mSelectedCarrierTextView.setText(this.mInsurancePlanAndCarrier.getCarrierName());
            this.mSelectedPlanTextView.setText(this.mInsurancePlanAndCarrier.getPlanName());

            this.mSelectInsuranceView.setVisibility(View.GONE);

            this.mSelectedInsuranceView.setVisibility(View.VISIBLE);
        }
        else {

            this.mSelectInsuranceView.setVisibility(View.VISIBLE);
            this.mSelectedInsuranceView.setVisibility(View.GONE);
        }

        // setText fires the TextWatchers, so the mirrored fields are rewritten with the same text,
        // and a null value comes back as an empty string. Because the fields already mirror edits,
        // calling this after a new selection keeps what the user typed.
        this.mIdentificationNumberEditText.setText(this.mIdentificationNumber);
        this.mGroupNumberEditText.setText(this.mGroupNumber);
    }

    //region Events

    // SYSTEM EVENTS
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {

        // Only a RESULT_OK from the selection screen replaces the carrier and plan; cancelling
        // keeps the previous choice.
        if (requestCode == SELECT_INSURANCE_REQUEST_CODE && resultCode == RESULT_OK) {

            // The chosen value is read from the "insurance" extra of the returned intent.
            this.mInsurancePlanAndCarrier = data.getParcelableExtra("insurance");
            this.updateView();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    private void promptForInsuranceSelection() {


        //Alert the user that they have not selected insurance profile
        ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, this.getString(R.string.no_insurance_profile), R.string.ok,this);

    }

    //region Menu Methods

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        this.getMenuInflater().inflate(R.menu.insurance_profile_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.action_save: {

                // Saving without a carrier and plan only warns, and handled stays false, so the
                // method returns false for this item.
                if (this.mInsurancePlanAndCarrier == null) {

                    this.promptForInsuranceSelection();
                }
                else {

                    this.saveInsuranceProfile();

                    handled = true;
                }

                break;
            }

            default: {

                // Any other item, such as the toolbar's up button, goes to the base class.
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    //endregion

    //region Client Methods

    private void saveInsuranceProfile() {

        // The tracking event is sent before the save starts, so it is recorded whether or not the
        // save succeeds.
        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.ADD_INSURANCE);

        // TextUtils.isEmpty treats both null and "" as having no secondary profile id.
        if (TextUtils.isEmpty(this.mProfileId)) {

            this.savePrimaryInsuranceProfile();
        }
        else {

            this.saveSecondaryInsuranceProfile();
        }
    }

    /**
     * Looks up the secondary profile by mProfileId on the manager's primary profile, puts in a new
     * InsuranceProfile built from the current fields, and sends it with
     * editAndUpdateSecondaryProfile.
     */
    private void saveSecondaryInsuranceProfile() {

        this.showProgress();

        // get profile manager
        final ProfileManager profileManager = ProfileManager.getInstance();

        // get secondary profile
        final SecondaryProfile profile = profileManager.profile.secondaryProfileWithId(this.mProfileId);
        // The previous value is kept because the new one is assigned to the shared profile object
        // before the call, and it must be put back if the call fails.
        final InsuranceProfile old = profile.insuranceProfile;
        final InsuranceProfile newInsuranceProfile = new InsuranceProfile(this.mInsurancePlanAndCarrier,
            this.mIdentificationNumber, this.mGroupNumber);

        // Assigned before the request because the manager is handed the whole profile object to
        // send.
        profile.insuranceProfile = newInsuranceProfile;

        profileManager.editAndUpdateSecondaryProfile(profile, new ServiceClientCompletion<ResponseResult>() {

            @Override
            public void onCompletion(final ServiceResultStatus serviceResultStatus, final int statusCode,
                final ResponseResult resultValue) {

                InsuranceProfileActivity.this.hideProgress();

                // On success the activity closes and the edited profile object keeps the new
                // insurance.
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {

                    // close activity
                    InsuranceProfileActivity.this.hideProgress();
                    InsuranceProfileActivity.this.finish();
                }
                else {

                    // restore the previous insurance profile
                    profile.insuranceProfile = old;
                    // The old insurance is restored just before this warning, so the in-memory
                    // profile is left as it was before the save.
                    ErrorDialogHelper.handleWarning(R.string.empty_dialog_title,
                        InsuranceProfileActivity.this.getString(R.string.unknown_error_message),
                        R.string.okay, InsuranceProfileActivity.this);

                    InsuranceProfileActivity.this.hideProgress();
                }
            }
        });
    }

    /**
     * Same flow as the secondary save, but it works on the manager's primary profile and sends
     * through editAndUpdateMedicalInfoOnly.
     */
    private void savePrimaryInsuranceProfile() {

        this.showProgress();

        // get profile manager
        final ProfileManager profileManager = ProfileManager.getInstance();

        // initialize primary profile
        final Profile profile = profileManager.profile;
        final InsuranceProfile old = profile.insuranceProfile;
        final InsuranceProfile newInsuranceProfile = new InsuranceProfile(this.mInsurancePlanAndCarrier,
            this.mIdentificationNumber, this.mGroupNumber);

        profile.insuranceProfile = newInsuranceProfile;

        profileManager.editAndUpdateMedicalInfoOnly(profile, new ServiceClientCompletion<ResponseResult>() {

            @Override
            public void onCompletion(final ServiceResultStatus serviceResultStatus, final int statusCode,
                final ResponseResult resultValue) {

                // Unlike the secondary save, progress is hidden only inside each branch and not
                // before it.
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {

                    // close activity
                    InsuranceProfileActivity.this.hideProgress();
                    InsuranceProfileActivity.this.finish();
                }
                else {

                    // restore the previous insurance profile
                    profile.insuranceProfile = old;

                    ErrorDialogHelper.handleWarning(R.string.empty_dialog_title,
                        InsuranceProfileActivity.this.getString(R.string.unknown_error_message),
                        R.string.okay, InsuranceProfileActivity.this);

                    InsuranceProfileActivity.this.hideProgress();
                }
            }
        });
    }

    //endregion
}
