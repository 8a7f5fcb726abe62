/*
 * Lets the user submit a new email address for the current profile. The screen shows the current
 * email and strips space characters from the new-email field as they are typed or pasted. The
 * value is sent through ProfileManager.changeEmail when either the button is pressed or the
 * keyboard's Done action fires. A progress indicator covers the request; success opens
 * ConfirmationActivity with the CHANGE_EMAIL type, while each failure stays on this screen and
 * writes a reason to the error label.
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
import com.syrira.askmd.utilities.StringHelper;

public class ChangeEmailActivity
    extends BaseActivity {
    //region Fields
    private TextView mErrorLabel;
    /**
     * Read by changeEmail on each submit; its content passes through the space filter set up in
     * onCreate.
     */
    private EditText mEmailField;
    //endregion


    //region Overrides
    protected void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // set layout
        this.setContentView(R.layout.profile_change_email_activity);

        // initialize toolbar
        setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.settings_change_email));

        // save error label
        mErrorLabel = (TextView) this.findViewById(R.id.errorLabel);

        // set current email
        TextView emailView = (TextView) this.findViewById(R.id.email);
        emailView.setText(ProfileManager.getInstance().profile.email);

        // set new email field
        mEmailField = (EditText) this.findViewById(R.id.emailField);

        // Done and the button both lead to changeEmail, so the two paths validate and submit in
        // the same way.
        mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionHandled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changeEmail();
                }

                // false is returned even after submitting, so the editor still runs its own
                // default handling for Done.
                return actionHandled;
            }
        });

        // exclude space from email
        InputFilter filter = new InputFilter() {

            // Android passes the inserted range source[start, end); the returned CharSequence
            // replaces that insertion. Example: pasting "a b c" yields "abc".
            // Character.isSpaceChar tests Unicode space separators, so a tab or line break is not
            // removed.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                    // Walks from the end because each delete shifts later characters left; going
                    // backwards keeps the indexes still to visit valid. The builder is edited in
                    // place and returned.
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = source.charAt(i);
                        if (Character.isSpaceChar(currentChar)) {
                            sourceAsSpannableBuilder.delete(i, i+1);
                        }
                    }
                    return source;
                } else {
                    // Any other source is copied: a new string is built from the kept characters
                    // of the range.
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

        mEmailField.setFilters(new InputFilter[]{filter});

        // register action button handler
        Button changeEmailButton = (Button) this.findViewById(R.id.changeEmailButton);
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmail();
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
    private void changeEmail() {
        // get email from field
        final String email = mEmailField.getText().toString();

        // Only the empty case is checked locally; any format problem is left to the server's
        // reply.
        if (email.isEmpty()) {
            mErrorLabel.setText("Please enter your email.");
        }
        else {
            if (NetworkManager.instance.isOnline()){
                // Shown before the request; the completion hides it as its first step, so every
                // reply clears it.
                showProgress();
                // pass to profile email change
                ProfileManager.getInstance().changeEmail(email.replaceAll(" ", ""), new ServiceClientCompletion<ResponseResult>() {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
                        hideProgress();
                        if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                            // let user know
                            Intent confirmationIntent = new Intent(ChangeEmailActivity.this, ConfirmationActivity.class);
                            Bundle data = new Bundle();
                            // ConfirmationActivity learns which change it is confirming from the
                            // serializable "type" extra.
                            data.putSerializable("type", ConfirmationActivity.ConfirmationType.CHANGE_EMAIL);
                            confirmationIntent.putExtras(data);
                            ChangeEmailActivity.this.startActivity(confirmationIntent);
                        } else if (resultValue != null && !StringHelper.isNullOrWhitespace(resultValue.errorMessage)) {
                                mErrorLabel.setText(resultValue.errorMessage);
                        } else {
                            mErrorLabel.setText(R.string.settings_change_email_error);
                        }
                    }
                });
            }else{
                // When offline, no request is sent and no progress is shown.
                mErrorLabel.setText(R.string.no_connection_message);
            }

        }
    }
    //endregion
}
