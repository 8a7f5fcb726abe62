/*
 * Changes the signed-in user's password in two server steps. changePassword first checks the three
 * fields with validateFields. It then confirms the old password by logging in again with the
 * profile's email, and only after that login succeeds does it call ProfileManager.changePassword.
 * The progress indicator stays up across both requests and is hidden on whichever reply ends the
 * chain. One space filter removes space characters on input in all three fields, and the error
 * text for every failing step goes to a single label.
 */
package com.syrira.askmd.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.onboarding.ConfirmationActivity;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.StringHelper;

public class ChangePasswordActivity
    extends BaseActivity {
    //region Fields
    private TextView mErrorLabel;
    /**
     * The three fields are read together by changePassword; validateFields and the reply handlers
     * clear some of them after an error so the user must retype.
     */
    private EditText mOldPasswordField;
    private EditText mNewPasswordField;
    private EditText mConfirmPasswordField;
    //endregion


    //region Overrides
    protected void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // set layout
        this.setContentView(R.layout.profile_change_password_activity);

        // initialize toolbar
        setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.settings_change_password));

        // set password fields
        mOldPasswordField = (EditText) this.findViewById(R.id.oldPasswordField);
        mNewPasswordField = (EditText) this.findViewById(R.id.newPasswordField);
        mConfirmPasswordField = (EditText) this.findViewById(R.id.confirmPasswordField);

        // save error label
        mErrorLabel = (TextView) this.findViewById(R.id.errorLabel);

        // exclude space from password
        InputFilter filter = new InputFilter() {

            // The same space-removing filter as on the email screen: the inserted range
            // source[start, end) comes back without Character.isSpaceChar characters, so "pass
            // word" becomes "password".
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                    // Deletes back to front, so each removal leaves the indexes not yet visited
                    // unchanged.
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = source.charAt(i);
                        if (Character.isSpaceChar(currentChar)) {
                            sourceAsSpannableBuilder.delete(i, i+1);
                        }
                    }
                    return source;
                } else {
                    StringBuilder filteredStringBuilder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char currentChar = source.charAt(i);
                        if (!Character.isSpaceChar(currentChar)) {
                            filteredStringBuilder.append(currentChar);
                        }
                    }
                    return filteredStringBuilder.toString();
                }
            }

        };

        // The filter holds no state between calls, so one instance can serve all three fields.
        mOldPasswordField.setFilters(new InputFilter[]{filter});
        mNewPasswordField.setFilters(new InputFilter[]{filter});
        mConfirmPasswordField.setFilters(new InputFilter[]{filter});

        // register action button handler
        mConfirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionHandled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePassword();
                }

                return actionHandled;
            }
        });

        Button changePasswordButton = (Button) this.findViewById(R.id.changePasswordButton);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle standard toolbar items
        switch (item.getItemId()) {
            // up navigation
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion


    //region Methods
    private void changePassword() {
        // get passwords from fields
        final String oldPassword = mOldPasswordField.getText().toString();
        final String newPassword = mNewPasswordField.getText().toString();
        final String confirmedPassword = mConfirmPasswordField.getText().toString();

        // When validateFields returns false it has already written its message to the label.
        if (!this.validateFields(oldPassword, newPassword, confirmedPassword)) {
            return;
        }

        // check old password, then call change password endpoint on success
        if (NetworkManager.instance.isOnline()) {
            showProgress();
            // Logging in with the stored email and the typed old password is how the old password
            // is checked before any change is requested.
            SyriraClient.getSharedInstance().loginWithEmail(ProfileManager.getInstance().profile.email, oldPassword, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
                    // Any non-success status, whatever its cause, is reported as an old-password
                    // mismatch; progress is hidden here because no second request follows.
                    if (serviceResultStatus != ServiceResultStatus.SUCCESS) {
                        mErrorLabel.setText("Your old password did not match.");
                        mOldPasswordField.setText("");
                        hideProgress();
                    } else {
                        // pass to profile password change
                        ProfileManager.getInstance().changePassword(oldPassword, newPassword, new ServiceClientCompletion<ResponseResult>() {
                            @Override
                            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
                                hideProgress();
                                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                                    // let user know
                                    Intent confirmationIntent = new Intent(ChangePasswordActivity.this, ConfirmationActivity.class);
                                    Bundle data = new Bundle();
                                    data.putSerializable("type", ConfirmationActivity.ConfirmationType.CHANGE_PASSWORD);
                                    confirmationIntent.putExtras(data);
                                    ChangePasswordActivity.this.startActivity(confirmationIntent);
                                } else if (responseCode == 400 && resultValue != null && !StringHelper.isNullOrWhitespace(resultValue.errorMessage) && "Supplied credentials are not valid".equals(resultValue.errorMessage)) {
                                    mErrorLabel.setText("Please check your password and try again.");
                                    mOldPasswordField.setText("");
                                } else {
                                    mErrorLabel.setText(R.string.settings_change_password_error);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            mErrorLabel.setText(R.string.no_connection_message);
        }
    }

    // Validate fields
    private boolean validateFields(String oldPassword, String password, String confirmedPassword) {
        // Counts empty fields. Each empty check overwrites errorString, and the checks run
        // confirm, then new, then old, so with exactly one empty field that field's own message
        // survives.
        int errors = 0;
        String errorString = null;

        if (confirmedPassword == null || confirmedPassword.isEmpty()) {
            errorString = "Please confirm your password.";
            errors++;
        }

        if (password == null || password.isEmpty()) {
            errorString = "Please enter your new password.";
            errors++;
        }

        if (oldPassword == null || oldPassword.isEmpty()) {
            errorString = "Please enter your old password.";
            errors++;
        }

        // Example: an empty old password and an empty new password with confirm filled give errors
        // 2, so the specific text is replaced by the all-fields message.
        if (errors > 1) {
            errorString = "Please answer all fields.";
        } else if (errors == 0) {
            if (password == null || password.length() < 8) {
                errorString = "Your password must be at least 8 characters.";
                errors ++;
                mNewPasswordField.setText("");
                mConfirmPasswordField.setText("");
            } else if (confirmedPassword == null || !confirmedPassword.equals(password)) {
                errorString = "Your passwords did not match.";
                errors ++;
                mNewPasswordField.setText("");
                mConfirmPasswordField.setText("");
            }
        }

        // errorString stays null only when every check passed, so a valid submit leaves any
        // earlier label text in place.
        if (errorString != null) {
            mErrorLabel.setText(errorString);
        }

        // true exactly when errors stayed 0.
        return errors != 0 ? false : true;
    }
    //endregion
}
