/*
 * Screen for editing health-check data: gender, date of birth, height, weight, blood pressure,
 * cholesterol, triglycerides and known medical conditions. All edits go into mProfile, a clone of
 * ProfileManager's profile. Each picker callback or clear button writes into that clone, then
 * calls updateViewFromProfile(true), which redraws every row and has pushChanges send the whole
 * clone to the server. A listener on ProfileManager replaces the clone when its profile changes;
 * listeners on the live profile and its condition list only redraw from the clone, and onDestroy
 * removes them. A failed or offline save opens an error dialog whose retry pushes again and whose
 * other button closes the screen.
 */
package com.syrira.askmd.activities.healthcheck;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.CollectionChange;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListListener;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.activities.common.HeightPickerDialog;
import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.MedicalCondition;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.VitalStats;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class EditHealthCheckActivity extends BaseActivity {

    // Request code for AddConditionActivity; onActivityResult scrolls to the bottom only for this
    // code.
    private static final int ADD_CONDITION_REQUEST = 0;

    // Weight picker bounds in pounds; DEFAULT_WEIGHT, 140, is where the picker starts when no
    // weight is stored.
    private static final int MIN_WEIGHT = 10;
    private static final int MAX_WEIGHT = 999;
    // Blood-pressure picker bounds in mmHg; the DEFAULT_* values are where a picker starts when
    // its field is null.
    private static final int MIN_SYSTOLIC = 40;
    private static final int MAX_SYSTOLIC = 300;
    private static final int DEFAULT_SYSTOLIC = 120;
    private static final int MIN_DIASTOLIC = 15;
    private static final int MAX_DIASTOLIC = 200;
    private static final int DEFAULT_DIASTOLIC = 80;
    private static final int DEFAULT_WEIGHT = 140;
    // MIN_CHOLESTEROL is the shared lower bound for the total, HDL, LDL and triglyceride pickers,
    // which start at 0 when unset and differ only in their upper bound, in mg/dL.
    private static final int MIN_CHOLESTEROL = 0;
    private static final int MAX_TOTAL_CHOLESTEROL = 1000;
    private static final int MAX_HDL = 300;
    private static final int MAX_LDL = 1000;
    private static final int MAX_TRIGLYCERIDES = 4000;

    private ScrollView mScrollView;
    // Working copy of the shared profile, so edits stay local until pushChanges sends them. It is
    // package-visible because the listener classes in this package read it and write its fields.
    // It stays null when ProfileManager has no profile.
    Profile mProfile;
    // The three listener instances are kept so that onDestroy can remove exactly the objects that
    // were registered.
    private ObservableListListener<MedicalCondition> mConditionsListener;
    private ObservableListener mVitalStatsListener;
    private ObservableListener mProfileManagerListener;

    private TextView mGenderView;
    private TextView mDateOfBirthView;
    private TextView mHeightView;
    private TextView mWeightView;
    private TextView mSystolicView;
    private TextView mDiastolicView;
    private TextView mTotalView;
    private TextView mHDLView;
    private TextView mLDLView;
    private TextView mTriglyceridesView;

    private TextView mDateOfBirthTitleView;
    private TextView mHeightTitleView;
    private TextView mWeightTitleView;
    private TextView mSystolicTitleView;
    private TextView mDiastolicTitleView;
    private TextView mTotalTitleView;
    private TextView mHDLTitleView;
    private TextView mLDLTitleView;
    private TextView mTriglyceridesTitleView;

    private ImageButton mClearHeightButton;
    private ImageButton mClearWeightButton;
    private ImageButton mClearSystolicButton;
    private ImageButton mClearDiastolicButton;
    private ImageButton mClearTotalButton;
    private ImageButton mClearHDLButton;
    private ImageButton mClearLDLButton;
    private ImageButton mClearTriglyceridesButton;

    private LinearLayout mKnownConditionsContainer;

    // Gender picked in the gender dialog. showGenderDialog sets it before showing and each choice
    // updates it; GenderDialogClickListener reads it when Done is pressed.
    GenderType mGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ajc weaves FontInitializerAspect's advice into this onCreate, as into every activity's.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.healthcheck_edit_activity);
            setToolBar(true);
            setActionBarTitle(getString(R.string.healthcheck_edit));

            mScrollView = (ScrollView) findViewById(R.id.scrollView);

            mGenderView = (TextView) findViewById(R.id.gender);
            mDateOfBirthView = (TextView) findViewById(R.id.dateOfBirth);
            mHeightView = (TextView) findViewById(R.id.height);
            mWeightView = (TextView) findViewById(R.id.weight);
            mSystolicView = (TextView) findViewById(R.id.systolic);
            mDiastolicView = (TextView) findViewById(R.id.diastolic);
            mTotalView = (TextView) findViewById(R.id.total);
            mHDLView = (TextView) findViewById(R.id.hdl);
            mLDLView = (TextView) findViewById(R.id.ldl);
            mTriglyceridesView = (TextView) findViewById(R.id.triglycerides);

            mDateOfBirthTitleView = (TextView) findViewById(R.id.dateOfBirthTitle);
            mHeightTitleView = (TextView) findViewById(R.id.heightTitle);
            mWeightTitleView = (TextView) findViewById(R.id.weightTitle);
            mSystolicTitleView = (TextView) findViewById(R.id.systolicTitle);
            mDiastolicTitleView = (TextView) findViewById(R.id.diastolicTitle);
            mTotalTitleView = (TextView) findViewById(R.id.totalTitle);
            mHDLTitleView = (TextView) findViewById(R.id.hdlTitle);
            mLDLTitleView = (TextView) findViewById(R.id.ldlTitle);
            mTriglyceridesTitleView = (TextView) findViewById(R.id.triglyceridesTitle);

            mClearHeightButton = (ImageButton) findViewById(R.id.btnClearHeight);
            mClearWeightButton = (ImageButton) findViewById(R.id.btnClearWeight);
            mClearSystolicButton = (ImageButton) findViewById(R.id.btnClearSystolic);
            mClearDiastolicButton = (ImageButton) findViewById(R.id.btnClearDiastolic);
            mClearTotalButton = (ImageButton) findViewById(R.id.btnClearTotal);
            mClearHDLButton = (ImageButton) findViewById(R.id.btnClearHdl);
            mClearLDLButton = (ImageButton) findViewById(R.id.btnClearLdl);
            mClearTriglyceridesButton = (ImageButton) findViewById(R.id.btnClearTriglycerides);

            // Height and weight clears use their own listener classes, which route the write
            // through the observable-properties aspect; the clear buttons below assign the fields
            // directly.
            mClearHeightButton.setOnClickListener(new ClearHeightClickListener(this));
            mClearWeightButton.setOnClickListener(new ClearWeightClickListener(this));

            mClearSystolicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero stands for cleared: updateViewFromProfile shows a vital stat only when
                    // it is non-null and above zero, so the row goes back to its prompt and this
                    // button hides.
                    mProfile.vitalStats.bloodPressure.systolic = 0;
                    updateViewFromProfile(true);
                }
            });

            mClearDiastolicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfile.vitalStats.bloodPressure.diastolic = 0;
                    updateViewFromProfile(true);
                }
            });

            mClearTotalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfile.vitalStats.cholesterol.total = 0;
                    updateViewFromProfile(true);
                }
            });

            mClearHDLButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfile.vitalStats.cholesterol.hdl = 0;
                    updateViewFromProfile(true);
                }
            });

            mClearLDLButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfile.vitalStats.cholesterol.ldl = 0;
                    updateViewFromProfile(true);
                }
            });

            mClearTriglyceridesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfile.vitalStats.triglycerides = 0;
                    updateViewFromProfile(true);
                }
            });

            // The row buttons below each open one picker dialog; the value is saved only in that
            // dialog's callback.
            View genderButton = findViewById(R.id.genderButton);
            genderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showGenderDialog();
                }
            });

            View dateOfBirthButton = findViewById(R.id.dateOfBirthButton);
            dateOfBirthButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDateOfBirthDialog();
                }
            });

            View heightButton = findViewById(R.id.heightButton);
            heightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showHeightDialog();
                }
            });

            View weightButton = findViewById(R.id.weightButton);
            weightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showWeightDialog();
                }
            });

            View systolicButton = findViewById(R.id.systolicButton);
            systolicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSystolicDialog();
                }
            });

            View diastolicButton = findViewById(R.id.diastolicButton);
            diastolicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDiastolicDialog();
                }
            });

            View totalButton = findViewById(R.id.totalButton);
            totalButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTotalDialog();
                }
            });

            View hdlButton = findViewById(R.id.hdlButton);
            hdlButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showHDLDialog();
                }
            });

            View ldlButton = findViewById(R.id.ldlButton);
            ldlButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLDLDialog();
                }
            });

            View triglyceridesButton = findViewById(R.id.triglyceridesButton);
            triglyceridesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTriglyceridesDialog();
                }
            });

            mKnownConditionsContainer = (LinearLayout) findViewById(R.id.known_conditions_container);

            // Redraws without pushing, so a change observed on the live profile does not start
            // another upload.
            mConditionsListener = new ObservableListListener<MedicalCondition>() {
                @Override
                public void onObservableCollectionChanged(List<MedicalCondition> collection, CollectionChange change, int startIndex, int count) {
                    updateViewFromProfile(false);
                }

            };
            mVitalStatsListener = new ObservableListener() {

                @Override
                public void onObservableChanged(Object sender, ObservableField field, String propertyName, Object oldValue, Object newValue) {
                    //conditions
                    ProfileManager.getInstance().profile.vitalStats
                            .medicalConditions.addObservableCollectionListener(mConditionsListener);
                    // The conditions listener is attached to the live profile's list only when
                    // this listener fires, not in onCreate. The redraw reads the clone, not the
                    // live profile, and does not push.
                    updateViewFromProfile(false);
                }
            };

            // Cloning keeps picker edits away from the shared profile until the server update.
            // With no profile yet, mProfile stays null and the screen waits for
            // mProfileManagerListener.
            if (ProfileManager.getInstance().profile != null) {
                mProfile = ProfileManager.getInstance().profile.clone();
            }

            if (mProfile != null) {
                // Registers on the live profile, not the clone, with argument 0; onDestroy removes
                // it with the same argument.
                ProfileManager.getInstance().profile.addObservableListener(mVitalStatsListener, 0);
            }

            mProfileManagerListener = new ObservableListener() {

                @Override
                public void onObservableChanged(Object sender, ObservableField field, String propertyName, Object oldValue, Object newValue) {
                    // Only notifications whose field value is 2, the same argument this listener
                    // is registered with below, replace the clone. The new clone drops any unsent
                    // edits in the old one, and a null profile leaves mProfile null without
                    // redrawing.
                    if (field.value() == 2) {
                        Profile profile = ProfileManager.getInstance().profile;
                        mProfile = profile != null ? profile.clone() : null;
                        if (mProfile != null) {
                            // The new live profile gets the same vital-stats listener instance,
                            // and the screen is redrawn from the fresh clone without pushing.
                            profile.addObservableListener(mVitalStatsListener, 0);
                            updateViewFromProfile(false);
                        }
                    }
                }
            };
            ProfileManager.getInstance().addObservableListener(mProfileManagerListener, 2);

            // Redraws only with a profile, because updateViewFromProfile dereferences mProfile and
            // its nested objects without null checks.
            if (mProfile != null) {
                updateViewFromProfile(false);
            }
            TrackingHelper.trackCustomAppState("Health Check: Edit");
        } finally {
        }
    }


    @Override
    protected void onDestroy() {
        // Removed with the same argument, 2, that onCreate used to register it.
        ProfileManager.getInstance().removeObservableListener(mProfileManagerListener, 2);

        // A non-null clone means a live profile existed to register on, so this mirrors the
        // registration made in onCreate.
        if (mProfile != null) {
            ProfileManager.getInstance().profile.removeObservableListener(mVitalStatsListener, 0);
            if (mProfile.vitalStats != null && mProfile.vitalStats.medicalConditions != null) {
                ProfileManager.getInstance().profile.vitalStats
                        .medicalConditions.removeObservableCollectionListener(mConditionsListener);
            }

        }
        // Called after the listeners are removed, so no notification reaches this activity once it
        // is torn down.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button goes to the parent screen, and the click is reported
                // as handled.
                NavUtils.navigateUpFromSameTask(this);
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK redraws from mProfile without pushing; other result codes leave the screen
        // as it is.
        if (resultCode == RESULT_OK) {
            updateViewFromProfile(false);

            if (requestCode == ADD_CONDITION_REQUEST) {
                // post defers the scroll to a later turn of the UI thread, after the condition
                // rows have been rebuilt, so the full scroll reaches the newest row at the bottom.
                mScrollView.post(new Runnable() {
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    // Rebuilds every row from mProfile and, when pushChanges is true, then sends the profile to
    // the server. It needs mProfile and its vitalStats, bloodPressure, cholesterol and
    // medicalConditions to be non-null. A numeric field counts as set only when it is non-null and
    // above zero; an unset field shows a prompt and hides its title and clear button. The
    // condition list is rebuilt from scratch on each call, with the add row placed last.
    final void updateViewFromProfile(boolean pushChanges) {
        // Prefix for the prompts that the vital-stat rows show when their value is unset.
        String enter = getString(R.string.enter);

        // Gender
        boolean genderHasValue = mProfile.gender != null;
        // Gender is stored upper-case by GenderDialogClickListener, so "FEMALE" shows as "Female".
        // This row has no title or clear button to toggle.
        mGenderView.setText(genderHasValue ? WordUtils.capitalizeFully(mProfile.gender) : getString(R.string.profile_edit_enter_gender));

        // Date of Birth
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("MM / d / yyyy");
        boolean dateOfBirthHasValue = mProfile.dateOfBirth != null;
        mDateOfBirthView.setText(dateOfBirthHasValue ? sdf.format(mProfile.dateOfBirth) : getString(R.string.profile_edit_enter_dob));
        // Date of birth has no clear button; only its title hides when unset.
        int dateOfBirthVisibility = dateOfBirthHasValue ? View.VISIBLE : View.GONE;
        mDateOfBirthTitleView.setVisibility(dateOfBirthVisibility);

        // Height
        boolean heightHasValue = (mProfile.heightInMeters != null && mProfile.heightInMeters > 0);
        mHeightView.setText(heightHasValue ? new StringBuilder(String.valueOf(mProfile.heightInFt())).append("ft ").append(mProfile.heightInIn()).append("in").toString() : getString(R.string.profile_edit_enter_height));
        int heightVisibility = heightHasValue ? View.VISIBLE : View.GONE;
        mClearHeightButton.setVisibility(heightVisibility);
        mHeightTitleView.setVisibility(heightVisibility);

        // Weight
        boolean weightHasValue = (mProfile.weightInKg != null && mProfile.weightInKg > 0);
        mWeightView.setText(weightHasValue ? new StringBuilder(String.valueOf(mProfile.weightInLbs())).append("lbs").toString() : getString(R.string.profile_edit_enter_weight));
        int weightVisibility = weightHasValue ? View.VISIBLE : View.GONE;
        mWeightTitleView.setVisibility(weightVisibility);
        mClearWeightButton.setVisibility(weightVisibility);

        // Vital Stats

        VitalStats vitalStats = mProfile.vitalStats;

        // Systolic
        boolean sysHasValue = (vitalStats.bloodPressure.systolic != null && vitalStats.bloodPressure.systolic > 0);
        mSystolicView.setText(sysHasValue ? String.valueOf(vitalStats.bloodPressure.systolic) : new StringBuilder(String.valueOf(enter)).append(" ").append(getString(R.string.healthcheck_label_systolic)).toString());
        int sysVisibility = sysHasValue ? View.VISIBLE : View.GONE;
        mSystolicTitleView.setVisibility(sysVisibility);
        mClearSystolicButton.setVisibility(sysVisibility);

        // Diastolic
        boolean diaHasValue = (vitalStats.bloodPressure.diastolic != null && vitalStats.bloodPressure.diastolic > 0);
        mDiastolicView.setText(diaHasValue ? String.valueOf(vitalStats.bloodPressure.diastolic) : new StringBuilder(String.valueOf(enter)).append(" ").append(getString(R.string.healthcheck_label_diastolic)).toString());
        int diaVisibility = diaHasValue ? View.VISIBLE : View.GONE;
        mDiastolicTitleView.setVisibility(diaVisibility);
        mClearDiastolicButton.setVisibility(diaVisibility);

        // Total
        boolean totalHasValue = (vitalStats.cholesterol.total != null && vitalStats.cholesterol.total > 0);
        mTotalView.setText(totalHasValue ? String.valueOf(vitalStats.cholesterol.total) : new StringBuilder(String.valueOf(enter)).append(" ").append(getString(R.string.healthcheck_label_total)).toString());
        int totalVisibility = totalHasValue ? View.VISIBLE : View.GONE;
        mTotalTitleView.setVisibility(totalVisibility);
        mClearTotalButton.setVisibility(totalVisibility);

        // HDL
        boolean hdlHasValue = (vitalStats.cholesterol.hdl != null && vitalStats.cholesterol.hdl > 0);
        mHDLView.setText(hdlHasValue ? String.valueOf(vitalStats.cholesterol.hdl) : new StringBuilder(String.valueOf(enter)).append(" ").append(getString(R.string.healthcheck_label_hdl)).toString());
        int hdlVisibility = hdlHasValue ? View.VISIBLE : View.GONE;
        mHDLTitleView.setVisibility(hdlVisibility);
        mClearHDLButton.setVisibility(hdlVisibility);

        // LDL
        boolean ldlHasValue = (vitalStats.cholesterol.ldl != null && vitalStats.cholesterol.ldl > 0);
        mLDLView.setText(ldlHasValue ? String.valueOf(vitalStats.cholesterol.ldl) : new StringBuilder(String.valueOf(enter)).append(" ").append(getString(R.string.healthcheck_label_ldl)).toString());
        int ldlVisibility = ldlHasValue ? View.VISIBLE : View.GONE;
        mLDLTitleView.setVisibility(ldlVisibility);
        mClearLDLButton.setVisibility(ldlVisibility);

        // Triglycerides
        boolean triHasValue = (vitalStats.triglycerides != null && vitalStats.triglycerides > 0);
        mTriglyceridesView.setText(triHasValue ? String.valueOf(vitalStats.triglycerides) : new StringBuilder(String.valueOf(enter)).append(" ").append(getString(R.string.healthcheck_label_triglycerides)).toString());
        int triVisibility = triHasValue ? View.VISIBLE : View.GONE;
        mTriglyceridesTitleView.setVisibility(triVisibility);
        mClearTriglyceridesButton.setVisibility(triVisibility);

        // Known Conditions
        LayoutInflater inflater = getLayoutInflater();

        // Clearing first stops rows from piling up, since this runs on every edit and observed
        // change.
        mKnownConditionsContainer.removeAllViews();
        // Each row's remove button captures its own condition through the final loop variable.
        for (final MedicalCondition condition : vitalStats.medicalConditions) {
            // Inflated with no parent and added below, so layout attributes on the row's root are
            // not applied.
            View conditionView = inflater.inflate(R.layout.healthcheck_edit_delete_condition_item, null);

            TextView text = (TextView) conditionView.findViewById(R.id.text);
            text.setText(condition.title);
            TextView subtext = (TextView) conditionView.findViewById(R.id.subtext);
            // A condition without a subtitle hides the second line instead of leaving an empty
            // gap.
            if (condition.subtitle != null) {
                subtext.setVisibility(View.VISIBLE);
                subtext.setText(condition.subtitle);
            } else {
                subtext.setVisibility(View.GONE);
            }

            View removeButton = conditionView.findViewById(R.id.removeButton);
            removeButton.setVisibility(android.view.View.VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object from the clone's list. The redraw then rebuilds all rows
                    // without this one and pushes the change.
                    mProfile.vitalStats.medicalConditions.remove(condition);
                    updateViewFromProfile(true);
                }
            });

            mKnownConditionsContainer.addView(conditionView);
        }

        // The add row is inflated fresh on each redraw and appended after all condition rows.
        View addConditionView = inflater.inflate(R.layout.healthcheck_edit_add_condition_item, null);

        TextView text = (TextView) addConditionView.findViewById(R.id.text);
        text.setText(R.string.healthcheck_add_condition);
        addConditionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditHealthCheckActivity.this, AddConditionActivity.class);
                // The result arrives in onActivityResult with ADD_CONDITION_REQUEST, which
                // triggers the scroll to the bottom.
                startActivityForResult(intent, ADD_CONDITION_REQUEST);
            }
        });

        mKnownConditionsContainer.addView(addConditionView);
        // The push comes after the redraw, so the screen shows the edit even if the upload then
        // fails.
        if (pushChanges) {
            pushChanges();
        }
    }

    // Sends the whole clone, not only the field that changed. Offline goes straight to the
    // no-connection dialog without showing progress. Online shows progress, which the completion
    // hides for every status, and any status other than SUCCESS opens the unknown-error dialog,
    // whose retry calls this method again.
    private void pushChanges() {
        if (NetworkManager.instance.isOnline()) {
            showProgress();
            TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.HEALTH_CHECK_UPDATE);
            ProfileManager.getInstance()
                    .editAndUpdateMedicalInfoWithBaseInfo(mProfile, new ServiceClientCompletion<ResponseResult>() {
                        @Override
                        public void onCompletion(ServiceResultStatus status, int code, ResponseResult result) {
                            hideProgress();

                            // Success needs no further step; the clone is kept as the working
                            // copy.
                            if (status != ServiceResultStatus.SUCCESS) {
                                handleUnknownError();
                            }

                        }
                    });

        } else {
            handleNoConnectionError();
        }
    }

    // Opens a single-choice dialog preselected from the stored gender. Choices only change
    // mGender; the profile is written only when Done is pressed, by GenderDialogClickListener.
    private void showGenderDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.gender)).toString());
        // Matches "female" in any case; anything else, including null or "MALE", preselects MALE.
        mGender = "female".equalsIgnoreCase(mProfile.gender) ? GenderType.FEMALE : GenderType.MALE;

        // The preselected index is mGender.ordinal(), while clicks map index 0 to FEMALE and 1 to
        // MALE, so FEMALE and MALE must keep ordinals 0 and 1 for the two to agree.
        dialogBuilder.setSingleChoiceItems(R.array.gender_array, mGender.ordinal(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any other index leaves mGender as it was.
                        switch (which) {
                            case 0:
                                mGender = GenderType.FEMALE;
                                break;

                            case 1:
                                mGender = GenderType.MALE;
                                break;
                        }
                    }
                });

        AlertDialog genderDialog = dialogBuilder.create();

        // One listener serves both buttons and tells them apart by the which value.
        DialogInterface.OnClickListener buttonListener = new GenderDialogClickListener(this);

        genderDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), buttonListener);
        genderDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.done), buttonListener);

        genderDialog.show();
    }

    private void showDateOfBirthDialog() {
        Calendar dateOfBirth = Calendar.getInstance();

        // With no stored date, the picker opens on today with the time zeroed; otherwise it opens
        // on the stored date.
        if (mProfile.dateOfBirth == null) {
            dateOfBirth.set(Calendar.HOUR_OF_DAY, 0);
            dateOfBirth.set(Calendar.MINUTE, 0);
            dateOfBirth.set(Calendar.SECOND, 0);
            dateOfBirth.set(Calendar.MILLISECOND, 0);
        } else {
            dateOfBirth.setTime(mProfile.dateOfBirth);
        }

        // Today at midnight, passed as the dialog's fourth argument.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
        maxDate.set(Calendar.MILLISECOND, 0);

        // DateOfBirthSetListener receives the chosen day and writes it into mProfile.
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                new DateOfBirthSetListener(this),
                dateOfBirth,
                maxDate);

        dialog.setTitle(new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.DOB)).toString());
        dialog.show();
    }

    private void showHeightDialog() {

        HeightPickerDialog.OnHeightSetListener callback = new HeightPickerDialog.OnHeightSetListener() {

            @Override
            public void onHeightSet(int feet, int inches) {
                // Feet and inches are combined into total inches, e.g. 5 ft 9 in gives 5 * 12 + 9
                // = 69.
                mProfile.setHeightInInches((feet * 12) + inches);
                updateViewFromProfile(true);
            }
        };

        HeightPickerDialog dialog = new HeightPickerDialog(this, callback);

        // Only a null height skips presetting; a cleared height of 0.0 is non-null and is still
        // passed.
        if (mProfile.heightInMeters != null) {
            dialog.setHeight(mProfile.heightInFt(), mProfile.heightInIn());
        }

        String title = new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.height)).toString();
        dialog.setTitle(title);
        dialog.show();
    }

    private void showWeightDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int weight) {
                mProfile.setWeightInLbs(weight);
                updateViewFromProfile(true);
            }
        };


        // The picker starts at the stored weight in pounds, unless weightInKg is null or converts
        // to 0 lbs, in which case it starts at DEFAULT_WEIGHT, 140. Its bounds are 10 and 999 lbs.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_WEIGHT, MAX_WEIGHT, mProfile.weightInKg != null && mProfile.weightInLbs() != 0 ? mProfile.weightInLbs() : DEFAULT_WEIGHT, "lbs");

        String title = new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.weight)).toString();
        dialog.setTitle(title);
        dialog.show();
    }

    private void showSystolicDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int value) {
                mProfile.vitalStats.bloodPressure.systolic = value;
                updateViewFromProfile(true);
            }
        };

        // Starts at the stored systolic value, or 120 when it is null. The check is for null only,
        // so a stored 0 is passed as is.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_SYSTOLIC, MAX_SYSTOLIC,
                mProfile.vitalStats.bloodPressure.systolic != null ? mProfile.vitalStats.bloodPressure.systolic : DEFAULT_SYSTOLIC, "mmHg");

        String title = new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.systolic)).toString();
        dialog.setTitle(title);
        dialog.show();
    }

    private void showDiastolicDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int value) {
                mProfile.vitalStats.bloodPressure.diastolic = value;
                updateViewFromProfile(true);
            }
        };

        // Same as systolic, with bounds 15 to 200 and 80 as the start when null.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_DIASTOLIC, MAX_DIASTOLIC,
                mProfile.vitalStats.bloodPressure.diastolic != null ? mProfile.vitalStats.bloodPressure.diastolic : DEFAULT_DIASTOLIC, "mmHg");

        String title = new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.diastolic)).toString();
        dialog.setTitle(title);
        dialog.show();
    }

    private void showTotalDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int value) {
                mProfile.vitalStats.cholesterol.total = value;
                updateViewFromProfile(true);
            }
        };

        // Starts at the stored total, or 0 when null; the bounds are 0 and 1000 mg/dL.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_CHOLESTEROL, MAX_TOTAL_CHOLESTEROL,
                mProfile.vitalStats.cholesterol.total != null ? mProfile.vitalStats.cholesterol.total : 0, "mg/dL");

        // The title comes from a single string resource instead of the enter prefix plus a label.
        String title = getString(R.string.enter_total_chol);
        dialog.setTitle(title);
        dialog.show();
    }

    private void showHDLDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int value) {
                mProfile.vitalStats.cholesterol.hdl = value;
                updateViewFromProfile(true);
            }
        };

        // HDL bounds are 0 and 300 mg/dL; the picker starts at 0 when unset.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_CHOLESTEROL, MAX_HDL,
                mProfile.vitalStats.cholesterol.hdl != null ? mProfile.vitalStats.cholesterol.hdl : 0, "mg/dL");

        String title = new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.healthcheck_label_hdl)).toString();
        dialog.setTitle(title);
        dialog.show();
    }

    private void showLDLDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int value) {
                mProfile.vitalStats.cholesterol.ldl = value;
                updateViewFromProfile(true);
            }
        };

        // LDL bounds are 0 and 1000 mg/dL; the picker starts at 0 when unset.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_CHOLESTEROL, MAX_LDL,
                mProfile.vitalStats.cholesterol.ldl != null ? mProfile.vitalStats.cholesterol.ldl : 0, "mg/dL");

        String title = new StringBuilder(String.valueOf(getString(R.string.enter))).append(" ").append(getString(R.string.healthcheck_label_ldl)).toString();
        dialog.setTitle(title);
        dialog.show();
    }

    private void showTriglyceridesDialog() {
        ValuePickerDialog.OnValueSetListener callback = new ValuePickerDialog.OnValueSetListener() {

            @Override
            public void onValueSet(int value) {
                mProfile.vitalStats.triglycerides = value;
                updateViewFromProfile(true);
            }
        };

        // Triglyceride bounds are 0 and 4000 mg/dL; the picker starts at 0 when unset.
        ValuePickerDialog dialog = new ValuePickerDialog(this, callback, MIN_CHOLESTEROL, MAX_TRIGLYCERIDES,
                mProfile.vitalStats.triglycerides != null ? mProfile.vitalStats.triglycerides : 0, "mg/dL");

        String title = getString(R.string.enter_triglycerides);
        dialog.setTitle(title);
        dialog.show();
    }

    // Positive retries the whole push. Negative finishes the activity, which leaves the clone's
    // edits unsent.
    private void handleError(String errorMessage) {
        ErrorDialogHelper.handleError(errorMessage, this, new ErrorDialogHelper.ButtonClickListener() {

            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which) {
                pushChanges();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    // Used when NetworkManager reports offline before any request is made.
    private void handleNoConnectionError() {
        handleError(getString(R.string.no_connection_message));
    }

    // Used for any completion status other than SUCCESS.
    private void handleUnknownError() {
        handleError(getString(R.string.unknown_error_message));
    }
}
