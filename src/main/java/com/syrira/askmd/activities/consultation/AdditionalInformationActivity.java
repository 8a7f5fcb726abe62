/*
 * Collects whichever of postal code, date of birth and gender the caller asks for in the
 * REQUIREMENTS extra, then saves them to the user profile and goes back. onCreate reads the bit
 * mask and hides the sections that were not asked for. Each Edit handler opens a dialog, stores
 * the choice in a _selected field, updates its row and calls setReqCompleted, which ORs the bit
 * into _completedReqs and enables Continue once it equals _reqs. saveAndContinue copies only the
 * requested values into the profile and sends it through ProfileManager; an error dialog then
 * retries the save or finishes. PENDING_AD_URL is static state that back and home clear and a
 * successful save leaves unchanged.
 */
package com.syrira.askmd.activities.consultation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.AdUrlRequirements;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdditionalInformationActivity extends BaseActivity {

    /**
     * Intent extra key for the long requirement mask; when the intent has no extras, _reqs stays
     * at NO_REQ.
     */
    public static final String REQUIREMENTS = "reqs";

    // requirement bit flags: 1 = postal code, 2 = date of birth, 4 = gender
    private long _reqs = AdUrlRequirements.NO_REQ;
    private Profile _profile = null;

    private TextView _postalCodeField;
    private TextView _genderField;
    private TextView _dobField;
    private TextView _postalCodeTitle;
    private TextView _genderTitle;
    private TextView _dobTitle;

    private String _selectedPostalCode = null;
    private String _selectedGender = "";
    private Date _selectedDob = null;
    /**
     * Bits the user has filled in so far; it is compared with _reqs for equality, so Continue
     * opens only when exactly the requested bits are set.
     */
    private long _completedReqs = AdUrlRequirements.NO_REQ;

    private View _addPostalCode;
    private View _addGender;
    private View _addDob;

    private TextView _continueButton;

    /**
     * Public and static, so its value outlives this activity instance; back and home set it to
     * null here, while the success path in saveProfileAndFinish does not touch it.
     */
    public static String PENDING_AD_URL = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_additional_information_activity);

        // Edits go to the object returned by clone() and reach ProfileManager only through
        // editAndUpdateProfileBaseInfo in saveProfileAndFinish.
        _profile = ProfileManager.getInstance().profile.clone();

        // Seeding from the profile means an untouched field is saved with its profile value, yet
        // Continue still waits until every requested bit is completed through a dialog.
        _selectedPostalCode = _profile.postalCode;
        _selectedDob = _profile.dateOfBirth;
        _selectedGender = _profile.gender;

        _postalCodeField = (TextView) findViewById(R.id.postalCodeField);
        _genderField = (TextView) findViewById(R.id.genderField);
        _dobField = (TextView) findViewById(R.id.dateOfBirthField);
        _postalCodeTitle = (TextView) findViewById(R.id.postalCodeTitle);
        _genderTitle = (TextView) findViewById(R.id.genderTitle);
        _dobTitle = (TextView) findViewById(R.id.dateOfBirthTitle);
        View postalCodeSection = findViewById(R.id.postalCodeSection);
        View genderSection = findViewById(R.id.genderSection);
        View dobSection = findViewById(R.id.dateOfBirthSection);
        _addPostalCode = findViewById(R.id.addPostalCode);
        _addGender = findViewById(R.id.addGender);
        _addDob = findViewById(R.id.addDateOfBirth);
        View divider1 = findViewById(R.id.divider1);
        View divider2 = findViewById(R.id.divider2);

        _continueButton = (TextView) findViewById(R.id.continueButton);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _reqs = extras.getLong(REQUIREMENTS);
        }

        // postal code
        if ((_reqs & AdUrlRequirements.POSTAL_CODE_REQ) == 0) {
            postalCodeSection.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }

        // date of birth
        if ((_reqs & AdUrlRequirements.DOB_REQ) == 0) {
            dobSection.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }

        // gender
        if ((_reqs & AdUrlRequirements.GENDER_REQ) == 0) {
            genderSection.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the pending URL before leaving; doBackPress exists so the success path can go
        // back without this clearing.
        PENDING_AD_URL = null;
        super.onBackPressed();
    }

    /**
     * Calls the superclass back handling directly, bypassing the override above so PENDING_AD_URL
     * keeps its value.
     */
    private void doBackPress() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingHelper.trackCustomAppState("Additional Information");
    }

    public void EditPostalCode(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.enter) + " " + getString(R.string.postalCode));

        final AlertDialog postalCodeDialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.consultation_additional_information_postal_code_alert_dialog, null);
        postalCodeDialog.setView(layout);

        final AdditionalInformationActivity activity = AdditionalInformationActivity.this;

        // One listener serves both buttons; only the positive case acts, so Cancel dismisses
        // without changing the selection or the requirement bit.
        OnClickListener okButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // The field is looked up inside the dialog at click time; whatever text it
                        // holds, an empty string included, is taken and marks the postal code
                        // complete.
                        EditText field = (EditText) postalCodeDialog.findViewById(R.id.postalCodeField);
                        _selectedPostalCode = field.getText().toString();
                        _postalCodeField.setVisibility(View.VISIBLE);
                        _postalCodeTitle.setVisibility(View.VISIBLE);
                        _addPostalCode.setVisibility(View.GONE);
                        _postalCodeField.setText(_selectedPostalCode);
                        activity.setReqCompleted(AdUrlRequirements.POSTAL_CODE_REQ);
                        break;
                    default:
                        break;
                }
            }
        };

        postalCodeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), okButtonListener);
        postalCodeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.done), okButtonListener);

        postalCodeDialog.show();
    }

    public void EditGender(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // -1 tells setSingleChoiceItems to preselect nothing when the stored gender is neither
        // value; indexes 0 and 1 must match the order of R.array.gender_array, as the item
        // listener below also assumes.
        int currentGenderOrdinal = -1;
        if ("FEMALE".equals(_selectedGender))
            currentGenderOrdinal = 0;
        else if ("MALE".equals(_selectedGender))
            currentGenderOrdinal = 1;

        builder.setTitle(getString(R.string.enter) + " " + getString(R.string.gender));

        // Tapping an item records a pending choice. _selectedGender and the requirement bit are set
        // only when Done is pressed.
        final String[] pendingGender = { _selectedGender };
        // pendingGender is a one-element array because the anonymous listener can capture only
        // final locals but must still update the pending choice.
        builder.setSingleChoiceItems(R.array.gender_array, currentGenderOrdinal, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pendingGender[0] = "FEMALE";
                        break;
                    case 1:
                        pendingGender[0] = "MALE";
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog genderDialog = builder.create();

        final AdditionalInformationActivity activity = AdditionalInformationActivity.this;

        OnClickListener okButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        _genderField.setVisibility(View.VISIBLE);
                        _genderTitle.setVisibility(View.VISIBLE);
                        _addGender.setVisibility(View.GONE);
                        // If Done is pressed without tapping an item, pendingGender still holds
                        // the earlier _selectedGender, so that value is kept and the bit is marked
                        // complete anyway.
                        _selectedGender = pendingGender[0];
                        _genderField.setText(_selectedGender);
                        activity.setReqCompleted(AdUrlRequirements.GENDER_REQ);
                        break;
                    default:
                        break;
                }
            }
        };

        genderDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), okButtonListener);
        genderDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.done), okButtonListener);

        genderDialog.show();
    }

    public void EditDOB(View v) {

        // initialize the dateOfBirth time from the model if we have it
        Calendar dateOfBirth = Calendar.getInstance();
        // The picker opens on the saved profile date, or at midnight today when the profile has
        // none.
        if (_profile.dateOfBirth == null) {

            // initialize the date to today
            dateOfBirth.set(Calendar.HOUR_OF_DAY, 0);
            dateOfBirth.set(Calendar.MINUTE, 0);
            dateOfBirth.set(Calendar.SECOND, 0);
            dateOfBirth.set(Calendar.MILLISECOND, 0);

        } else {
            dateOfBirth.setTime(_profile.dateOfBirth);
        }

        // generate a max date
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
        maxDate.set(Calendar.MILLISECOND, 0);

        final AdditionalInformationActivity activity = AdditionalInformationActivity.this;

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear goes straight into Calendar.MONTH, so the picker and Calendar must
                // both count months from zero.
                Calendar dateOfBirth = Calendar.getInstance();
                dateOfBirth.set(Calendar.YEAR, year);
                dateOfBirth.set(Calendar.MONTH, monthOfYear);
                dateOfBirth.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                _selectedDob = dateOfBirth.getTime();
                _dobField.setVisibility(View.VISIBLE);
                _dobTitle.setVisibility(View.VISIBLE);
                _addDob.setVisibility(View.GONE);

                // For example, 5 March 1990 is shown as "03 / 05 / 1990"; Locale.US fixes the
                // digits and layout whatever the device locale.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "MM / dd / yyyy", Locale.US);
                _dobField.setText(dateFormatter.format(_selectedDob));

                activity.setReqCompleted(AdUrlRequirements.DOB_REQ);
            }
        }, dateOfBirth, maxDate);

        datePickerDialog.setTitle(getString(R.string.enter) + " " + getString(R.string.DOB));
        datePickerDialog.show();
    }

    /**
     * Example with _reqs = POSTAL_CODE_REQ | GENDER_REQ: after the postal code, _completedReqs
     * holds only that bit and differs from _reqs; after gender the two are equal and Continue is
     * enabled. Repeating an edit ORs the same bit again and changes nothing.
     */
    private void setReqCompleted(long req) {
        _completedReqs |= req;
        if (_completedReqs == _reqs) {
            _continueButton.setEnabled(true);
        }
    }

    public void saveAndContinue(View v) {

        // Same equality test as setReqCompleted, so nothing is saved until every requested bit has
        // been completed.
        if (_completedReqs == _reqs) {
            saveProfileAndFinish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            PENDING_AD_URL = null;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Try Again reruns the whole save, online check included; Cancel calls finish() rather than
     * onBackPressed, so PENDING_AD_URL is not cleared on that path.
     */
    private void handleError(String errorMsg) {
        hideProgress();

        ErrorDialogHelper.handleError(R.string.failed_connection_title, R.string.try_again, R.string.cancel,
                errorMsg, this,
                new ErrorDialogHelper.ButtonClickListener() {

                    @Override
                    public void positiveButtonClicked(DialogInterface dialog, int button) {

                        saveProfileAndFinish();
                    }

                    @Override
                    public void negativeButtonClicked(DialogInterface dialog, int button) {

                        finish();
                    }
                });
    }

    private void saveProfileAndFinish() {
        // set the data and try to save it
        final AdditionalInformationActivity activity = this;
        // Only requested fields are copied into the profile; the others keep whatever values the
        // profile already had.
        if ((_reqs & AdUrlRequirements.POSTAL_CODE_REQ) != 0) {
            _profile.postalCode = _selectedPostalCode;
        }

        if ((_reqs & AdUrlRequirements.GENDER_REQ) != 0) {
            _profile.gender = _selectedGender;
        }

        if ((_reqs & AdUrlRequirements.DOB_REQ) != 0) {
            _profile.dateOfBirth = _selectedDob;
        }

        hideKeyboard();

        // Being offline is reported through the same retry dialog as a server failure, without
        // starting a request.
        if (!NetworkManager.instance.isOnline()) {
            handleError(getResources().getString(R.string.no_connection_message));
        } else {

            showProgress();

            ProfileManager.getInstance().editAndUpdateProfileBaseInfo(_profile,
                    new ServiceClientCompletion<ResponseResult>() {

                        @Override
                        public void onCompletion(ServiceResultStatus status, int httpCode,
                                                 ResponseResult responseWrapper) {

                            // On success the progress indicator is hidden before going back; on
                            // failure handleError hides it before showing its dialog.
                            if (status == ServiceResultStatus.SUCCESS) {

                                // hide the progress indicator UI
                                hideProgress();

                                activity.doBackPress();
                            } else {
                                handleError(getResources().getString(R.string.unknown_error_message));
                            }
                        }
                    });
        }
    }
}
