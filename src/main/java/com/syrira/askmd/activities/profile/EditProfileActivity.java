/*
 * Shows and edits one health profile: the user's main profile, an existing secondary profile, or a
 * blank new secondary profile. onCreate chooses the profile from the launching intent's extras and
 * keeps it in _profile, which is either a clone() of the stored one or a new SecondaryProfile.
 * Each field has a click handler that opens a dialog. That dialog's listener writes the value onto
 * _profile and calls saveAndUpdateProfile. saveAndUpdateProfile checks connectivity, then picks
 * one of three ProfileManager calls from _isSecondaryProfile and _isNewProfile, and on success
 * redraws every row with PopulateData. Failures open a dialog that either retries the save or
 * finishes the activity.
 */
package com.syrira.askmd.activities.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.activities.common.HeightPickerDialog;
import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.DateHelper;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class EditProfileActivity extends BaseActivity {
    /**
     * Bounds of the weight picker, in pounds.
     */
    private static final int MIN_WEIGHT = 10;
    private static final int MAX_WEIGHT = 999;
    /**
     * Starting value of the weight picker when no weight is stored or the stored weight gives 0
     * lbs.
     */
    private static final int DEFAULT_WEIGHT = 140;
    /**
     * Intent extra key read in onCreate. When true, a blank SecondaryProfile is created and the
     * name dialog opens at once.
     */
    public static final String IS_NEW_PROFILE_KEY = "isNewProfile";

    /**
     * The profile every dialog listener writes into and saveAndUpdateProfile sends. It is set once
     * in onCreate, before any view reads it.
     */
    BaseProfile _profile;
    /**
     * Set to true whenever the launching intent carries any extras, and back to false when the main
     * profile is edited instead. It decides which save path saveAndUpdateProfile takes.
     */
    boolean _isSecondaryProfile;
    /**
     * True while a secondary profile that has not been added yet is edited. It is cleared after
     * addSecondaryProfile succeeds, so later saves take the editAndUpdateSecondaryProfile path
     * instead of adding the profile again.
     */
    boolean _isNewProfile;
    /**
     * Gender picked in the open gender dialog. It is held here until GenderClickListener copies it
     * onto _profile when Done is pressed.
     */
    String _selectedGender;

    /**
     * The profile is resolved before the layout is set, so _profile is ready when PopulateData and
     * editName read it at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //determine if coming from secondary profile section
        String selectedProfileId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedProfileId = extras.getString("profileId");
            // Missing key defaults to false, so extras carrying only a profileId edit an existing
            // profile.
            _isNewProfile = extras.getBoolean(IS_NEW_PROFILE_KEY, false);
            // Any extras at all mark the screen as secondary. The lookup below clears the flag
            // again if the id matches no secondary profile.
            _isSecondaryProfile = true;
        }
        //check if new profile
        if (_isNewProfile) {
            _profile = new SecondaryProfile();

        } else if (!StringHelper.isNullOrWhitespace(selectedProfileId)) {
            Profile mainProfile = ProfileManager.getInstance().profile;

            // Linear search by identifier; the first match wins.
            for (SecondaryProfile profile : mainProfile.secondaryProfiles) {
                if (selectedProfileId.equals(profile.identifier)) {
                    _profile = profile.clone();
                    _isSecondaryProfile = true;
                    break;
                }
            }

            // An id that matches no secondary profile falls back to the main profile, which is
            // then saved through editAndUpdateProfileBaseInfo.
            if (_profile == null) {
                _profile = ProfileManager.getInstance().profile.clone();
                _isSecondaryProfile = false;
            }
        } else {
            // Reached when the profile is not new and no usable profileId was given.
            _profile = ProfileManager.getInstance().profile.clone();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.edit_profile));
        // The screen starts with no progress shown; saveAndUpdateProfile shows progress only while
        // a request runs.
        this.hideProgress();

        PopulateData();

        // A new profile has no name yet, so the name dialog opens straight after the empty rows
        // are drawn.
        if (_isNewProfile) {
            TrackingHelper.trackCustomAppState("Add Profile");
            //ask for the name of the new profile right away
            editName();
        } else {
            TrackingHelper.trackCustomAppState("Edit Profile");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //This enables Up functionality and will return to previous app screen,
                // even if it is in a different activity class.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        //hide keyboard before destroying activity
        this.hideKeyboard();
        super.onDestroy();
    }

    /**
     * Takes a View so it fits a view click handler, and only delegates to editName.
     */
    public void EditName(View v) {
        editName();
    }

    /**
     * Preselects the stored gender: FEMALE is item 0 and MALE is item 1; anything else passes -1,
     * which checks no item. _selectedGender starts as MALE, or FEMALE for a female profile, so
     * Done with no new tap stores that value.
     */
    public void EditGender(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        int currentGender = -1;
        _selectedGender = "MALE";
        if ("FEMALE".equals(_profile.gender)) {
            currentGender = 0;
            _selectedGender = "FEMALE";
        } else if ("MALE".equals(_profile.gender)) {
            currentGender = 1;
        }

        dialogBuilder.setTitle(getString(R.string.enter) + " " + getString(R.string.gender));
        // Adding Single choice items
        dialogBuilder.setSingleChoiceItems(R.array.gender_array, currentGender,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the row index in gender_array. This mapping must use the same
                        // order as currentGender above.
                        switch (which) {
                            case 0:
                                _selectedGender = "FEMALE";
                                break;
                            case 1:
                                _selectedGender = "MALE";
                                break;
                        }
                    }
                });

        AlertDialog gender = dialogBuilder.create();

        // One listener serves both buttons. Only the positive button saves; Cancel just closes.
        DialogInterface.OnClickListener radioGroupClickListener = new GenderClickListener(this);
        gender.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel), radioGroupClickListener);
        gender.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.done), radioGroupClickListener);

        gender.show();
    }

    /**
     * With no stored date, the picker opens on today at 00:00:00.000; otherwise it opens on the
     * stored date.
     */
    public void EditDOB(View v) {
        Calendar mCurrentDate = Calendar.getInstance();
        if (_profile.dateOfBirth == null) {
            mCurrentDate.set(Calendar.HOUR_OF_DAY, 0);
            mCurrentDate.set(Calendar.MINUTE, 0);
            mCurrentDate.set(Calendar.SECOND, 0);
            mCurrentDate.set(Calendar.MILLISECOND, 0);
        } else {
            mCurrentDate.setTime(_profile.dateOfBirth);
        }

        //Latest selectable date: December 31 of next year.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
        maxDate.set(Calendar.MILLISECOND, 0);
        maxDate.set(Calendar.DAY_OF_MONTH, 31);
        maxDate.set(Calendar.MONTH, Calendar.DECEMBER);
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 1);


        // DateOfBirthSetListener writes the picked date into _profile and saves. The picker opens
        // on mCurrentDate and cannot go past maxDate.
        DatePickerDialog DOBDialog = new DatePickerDialog(this,
                new DateOfBirthSetListener(this),
                mCurrentDate,maxDate);

        String title = getString(R.string.enter) + " " + getString(R.string.DOB);
        DOBDialog.setTitle(title);
        DOBDialog.show();
    }

    public void EditHeight(View v) {
        HeightPickerDialog dialog = new HeightPickerDialog(this, new HeightPickerDialog.OnHeightSetListener() {
            @Override
            public void onHeightSet(int feet, int inches) {
                // Feet and inches become total inches; for example, 5 ft 7 in gives 5 * 12 + 7 =
                // 67.
                _profile.setHeightInInches(feet * 12 + inches);
                saveAndUpdateProfile();
            }
        });

        // Without a stored height, the dialog keeps its own starting height.
        if (_profile.heightInMeters != null)
            dialog.setHeight(_profile.heightInFt(), _profile.heightInIn());

        String title = getString(R.string.enter) + " " + getString(R.string.height);

        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * The picker runs from 10 to 999 lbs. It opens on the stored weight in pounds, or on 140 when
     * weightInKg is null or converts to 0 lbs.
     */
    public void EditWeight(View v) {
        ValuePickerDialog dialog = new ValuePickerDialog(this, new ValuePickerDialog.OnValueSetListener() {
            @Override
            public void onValueSet(int value) {
                _profile.setWeightInLbs(value);
                saveAndUpdateProfile();
            }
        }, MIN_WEIGHT, MAX_WEIGHT, (_profile.weightInKg == null || _profile.weightInLbs() == 0) ? DEFAULT_WEIGHT : _profile.weightInLbs(), "lbs");

        String title = getString(R.string.enter) + " " + getString(R.string.weight);
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Clearing writes 0.0 rather than null. PopulateData treats any value of 0 or below as unset,
     * so the add prompt shows again and the clear button hides.
     */
    public void clearWeight(View v) {
        _profile.weightInKg = 0.0;
        saveAndUpdateProfile();

    }

    /**
     * Same as clearWeight: 0.0 counts as no height in PopulateData.
     */
    public void clearHeight(View v) {
        _profile.heightInMeters = 0.0;
        saveAndUpdateProfile();
    }

    /**
     * Shared by every failed save. Try again calls saveAndUpdateProfile again with the current
     * _profile; Cancel finishes the activity.
     */
    private void handleError(String message){
        ErrorDialogHelper.handleError(R.string.failed_connection_title, R.string.try_again, R.string.cancel, message, this, new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int id) {
                saveAndUpdateProfile();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int id) {
                finish();
            }
        });
    }

    /**
     * Sends the whole _profile rather than the changed field, so every edit handler shares this
     * one path. The offline check returns before showProgress, so no progress is left showing
     * behind the error dialog.
     */
    final void saveAndUpdateProfile() {
        this.hideKeyboard();
        if(!NetworkManager.instance.isOnline()){
            handleError(this.getResources().getString(R.string.no_connection_message));
            return;
        }

        showProgress();
        // The cast to Profile relies on onCreate: whenever _isSecondaryProfile ends up false,
        // _profile is a clone of the main profile.
        if (!_isSecondaryProfile) {
            ProfileManager.getInstance().editAndUpdateProfileBaseInfo((Profile) _profile, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
                    hideProgress();
                    //this is a profile edit
                    if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                        // Redraws every row from _profile after a successful save.
                        PopulateData();
                    } else {
                        handleError(getResources().getString(R.string.unknown_error_message));
                    }
                }
            });
        } else if (_isNewProfile) {
            // New secondary profile: it is added once, and _isNewProfile is cleared on success so
            // later edits update it instead.
            ProfileManager.getInstance().addSecondaryProfile((SecondaryProfile) _profile, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult resultValue) {
                    hideProgress();
                    if (status == ServiceResultStatus.SUCCESS) {
                        PopulateData();
                        _isNewProfile = false;

                        // Returns the profile's identifier under the same profileId key that
                        // onCreate reads. The result goes to the parent activity when one hosts
                        // this one.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("profileId", ((SecondaryProfile) _profile).identifier);
                        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.ADD_PROFILE);
                        if (getParent() == null) {
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            getParent().setResult(RESULT_OK, returnIntent);
                        }
                    } else {
                        handleError(getResources().getString(R.string.unknown_error_message));
                    }

                }
            });
        } else {
            // Existing secondary profile.
            ProfileManager.getInstance().editAndUpdateSecondaryProfile((SecondaryProfile) _profile, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
                    hideProgress();
                    //this is a profile edit
                    if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                        // Redraws the rows from _profile after a successful save.
                        PopulateData();
                    } else {
                        handleError(getResources().getString(R.string.unknown_error_message));
                    }
                }

            });
        }

    }

    /**
     * Inflates a fresh name view on each call and passes it to NameDialogClickListener, which
     * reads both fields back from that view on OK.
     */
    final void editName() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.name_dialog, null);

        EditText firstNameTextView = (EditText) textEntryView.findViewById(R.id.firstName);
        EditText lastNameTextView = (EditText) textEntryView.findViewById(R.id.lastName);

        firstNameTextView.setText(_profile.firstName);
        lastNameTextView.setText(_profile.lastName);

        // Secondary profiles need only a first name, so the last-name field is hidden. Its text is
        // still set, so the listener reads back the stored last name.
        if (_isSecondaryProfile) {
            lastNameTextView.setText(_profile.lastName);
            lastNameTextView.setVisibility(View.GONE);
        }


        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.profile_edit_enter_name)
                .setView(textEntryView)
                .setPositiveButton(R.string.ok,
                        new NameDialogClickListener(this, textEntryView))
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancelling the name of a new profile closes the whole screen; for an
                            // existing profile only the dialog closes.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (_isNewProfile) {
                                    EditProfileActivity.this.finish();
                                }
                            }
                        }).create();

        dialog.show();
    }

    /**
     * Every field follows one pattern. A missing value hides the title and value views and shows
     * the add prompt; a present value does the reverse. Height and weight also show their clear
     * buttons only when set. This method is rerun after each successful save.
     */
    private void PopulateData() {
        TextView nameTitle = (TextView) findViewById(R.id.nameTitle);
        TextView nameValue = (TextView) findViewById(R.id.name);
        TextView addName = (TextView) findViewById(R.id.addName);
        // Name counts as missing only when both parts are null or whitespace.
        if (StringHelper.isNullOrWhitespace(_profile.firstName) && StringHelper.isNullOrWhitespace(_profile.lastName)) {
            nameTitle.setVisibility(View.GONE);
            nameValue.setVisibility(View.GONE);
            addName.setVisibility(View.VISIBLE);
        } else {
            nameTitle.setVisibility(View.VISIBLE);
            nameValue.setVisibility(View.VISIBLE);
            addName.setVisibility(View.GONE);

            // Null parts are skipped. A first name alone leaves a trailing space, for example "Ann
            // ".
            String name = "";
            if (_profile.firstName != null)
                name += _profile.firstName + " ";
            if (_profile.lastName != null)
                name += _profile.lastName;
            nameValue.setText(name);
        }

        TextView genderTitle = (TextView) findViewById(R.id.genderTitle);
        TextView genderValue = (TextView) findViewById(R.id.gender);
        TextView addGender = (TextView) findViewById(R.id.addGender);
        if (StringHelper.isNullOrWhitespace(_profile.gender)) {
            genderTitle.setVisibility(View.GONE);
            genderValue.setVisibility(View.GONE);
            addGender.setVisibility(View.VISIBLE);
        } else {
            genderTitle.setVisibility(View.VISIBLE);
            genderValue.setVisibility(View.VISIBLE);
            addGender.setVisibility(View.GONE);

            genderValue.setText(_profile.gender);
        }

        TextView dobTitle = (TextView) findViewById(R.id.dateOfBirthTitle);
        TextView dobValue = (TextView) findViewById(R.id.dateOfBirth);
        TextView addDOB = (TextView) findViewById(R.id.addDateOfBirth);
        if (_profile.dateOfBirth == null) {
            dobTitle.setVisibility(View.GONE);
            dobValue.setVisibility(View.GONE);
            addDOB.setVisibility(View.VISIBLE);
        } else {
            dobTitle.setVisibility(View.VISIBLE);
            dobValue.setVisibility(View.VISIBLE);
            addDOB.setVisibility(View.GONE);

            dobValue.setText(DateHelper.formattedDate(_profile.dateOfBirth));
        }

        ImageButton btnClearHeight = (ImageButton) findViewById(R.id.btnClearHeight);
        ImageButton btnClearWeight = (ImageButton) findViewById(R.id.btnClearWeight);

        TextView heightTitle = (TextView) findViewById(R.id.heightTitle);
        TextView heightValue = (TextView) findViewById(R.id.height);
        TextView addHeight = (TextView) findViewById(R.id.addHeight);
        // Null, 0.0 from clearHeight, or a negative value all count as no height.
        if (_profile.heightInMeters == null || _profile.heightInMeters <= 0) {
            heightTitle.setVisibility(View.GONE);
            heightValue.setVisibility(View.GONE);
            addHeight.setVisibility(View.VISIBLE);
            btnClearHeight.setVisibility(View.GONE);
        } else {
            heightTitle.setVisibility(View.VISIBLE);
            heightValue.setVisibility(View.VISIBLE);
            addHeight.setVisibility(View.GONE);
            btnClearHeight.setVisibility(View.VISIBLE);

            // The inches part is added only when heightInIn() is above 0.
            String height = _profile.heightInFt() + "ft";
            if (_profile.heightInIn() > 0)
                height += " " + _profile.heightInIn() + "in";

            heightValue.setText(height);
        }

        TextView weightTitle = (TextView) findViewById(R.id.weightTitle);
        TextView weightValue = (TextView) findViewById(R.id.weight);
        TextView addWeight = (TextView) findViewById(R.id.addWeight);
        // Null, 0.0 from clearWeight, or a negative value all count as no weight.
        if (_profile.weightInKg == null || _profile.weightInKg <= 0) {
            weightTitle.setVisibility(View.GONE);
            weightValue.setVisibility(View.GONE);
            addWeight.setVisibility(View.VISIBLE);
            btnClearWeight.setVisibility(View.GONE);
        } else {
            weightTitle.setVisibility(View.VISIBLE);
            weightValue.setVisibility(View.VISIBLE);
            addWeight.setVisibility(View.GONE);
            btnClearWeight.setVisibility(View.VISIBLE);

            // Stored in kilograms but always shown in pounds through weightInLbs().
            String weight = _profile.weightInLbs() + "lbs";
           weightValue.setText(weight);
        }
    }
}
