/*
 * Lets a user ask for a password-reset email. An input filter removes space characters from the
 * email field as text is typed or pasted. The Done key and the submit button both call
 * submitButtonClicked, which checks that the field is not empty, checks connectivity, and then
 * calls ProfileManager.forgotPasswordForEmail. On success it opens ConfirmationActivity with
 * RESET_PASSWORD; otherwise the error label shows the server's message, or a generic one.
 */
package com.syrira.askmd.activities.onboarding;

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
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.StringHelper;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText mEmailField;
    private TextView mErrorLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_forgot_password_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.forgot_password));

        mEmailField = (EditText) findViewById(R.id.emailField);
        mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard's default Done handling in place after the
                // submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButtonClicked();
                }
                return false;
            }
        });
        // Strip whitespace from anything typed or pasted into the email field
        mEmailField.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Builder sources are edited in place and returned. Walking from the end
                        // keeps the indices of characters not yet visited valid after each delete:
                        // for "a b", index 2 keeps 'b', index 1 deletes the space giving "ab", and
                        // index 0 keeps 'a'.
                        if (source instanceof SpannableStringBuilder) {
                            SpannableStringBuilder sp = (SpannableStringBuilder) source;
                            for (int i = end - 1; i >= start; i--) {
                                char currentChar = source.charAt(i);
                                // isSpaceChar matches Unicode space, line and paragraph
                                // separators, but not tab or newline, so those pass through.
                                if (Character.isSpaceChar(currentChar))
                                    sp.delete(i, i + 1);
                            }
                            return source;
                        } else {
                            // Any other source is copied without its space characters, and the
                            // returned string replaces the inserted range; for example, a pasted "
                            // x y" becomes "xy".
                            StringBuilder sb = new StringBuilder();
                            for (int i = start; i < end; i++) {
                                char currentChar = source.charAt(i);
                                if (!Character.isSpaceChar(currentChar))
                                    sb.append(currentChar);
                            }
                            return sb.toString();
                        }
                    }
                }
        });
        mErrorLabel = (TextView) findViewById(R.id.errorLabel);

        View submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButtonClicked();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home: {
                result = true;
                // Returns to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                break;
            }

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The checks run in order: an empty field shows a prompt, offline shows the no-connection
     * message, and only otherwise is a request sent. The filter has already removed spaces, so the
     * email is not trimmed again here.
     */
    private void submitButtonClicked() {
        String email = mEmailField.getText().toString();
        if (email.isEmpty()) {
            mErrorLabel.setText("Please enter your email.");
        } else if (NetworkManager.instance.isOnline()) {
            showProgress();
            ProfileManager.getInstance().forgotPasswordForEmail(email, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus status, int statusCode, ResponseResult result) {
                    hideProgress();
                    // Any status other than SUCCESS counts as a failure; the server's errorMessage
                    // is used only when the result exists and the message is neither null nor
                    // whitespace.
                    if (status == ServiceResultStatus.SUCCESS) {
                        Intent intent = new Intent(ForgotPasswordActivity.this, ConfirmationActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable(ConfirmationActivity.TYPE, ConfirmationActivity.ConfirmationType.RESET_PASSWORD);
                        intent.putExtras(b);
                        ForgotPasswordActivity.this.startActivity(intent);
                    } else {
                        if (result != null && !StringHelper.isNullOrWhitespace(result.errorMessage)) {
                            mErrorLabel.setText(result.errorMessage);
                        } else {
                            mErrorLabel.setText(getResources().getString(R.string.unknown_error_message));
                        }
                    }
                }
            });
        } else {
            mErrorLabel.setText(R.string.no_connection_message);
        }
    }
}
