/*
 * Lets the user submit a new postal code for the current profile. The screen shows the current
 * value and removes space characters from the new-code field on input. The value is sent through
 * ProfileManager.changePostalCode on either the button or the keyboard's Done action. Success
 * opens ConfirmationActivity with the CHANGE_POSTAL_CODE type. An empty field, no connection or a
 * failed request each put a message in the error label instead.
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

public class ChangePostalCodeActivity
    extends BaseActivity {
    //region Fields
    private TextView mErrorLabel;
    /**
     * Holds the value that changePostalCode submits.
     */
    private EditText mPostalCodeField;
    //endregion


    //region Overrides
    protected void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // set layout
        this.setContentView(R.layout.profile_change_postal_code_activity);

        // initialize toolbar
        setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.settings_change_postal_code));

        // save error label
        mErrorLabel = (TextView) this.findViewById(R.id.errorLabel);

        // set current postal code
        TextView postalCodeView = (TextView) this.findViewById(R.id.postalCode);
        postalCodeView.setText(ProfileManager.getInstance().profile.postalCode);

        // set new postal code field
        mPostalCodeField = (EditText) this.findViewById(R.id.postalCodeField);

        // Done and the button share changePostalCode. false is returned in every case, so the
        // editor also applies its default Done handling.
        mPostalCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionHandled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePostalCode();
                }

                return actionHandled;
            }
        });

        // exclude space from postal code
        InputFilter filter = new InputFilter() {

            // A code typed with a separating space, such as "A1A 1A1", lands in the field as
            // "A1A1A1"; builder sources are trimmed in place, and other sources are rebuilt.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                    // Back-to-front deletion keeps each not-yet-checked index pointing at the same
                    // character after every removal.
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = source.charAt(i);
                        if (Character.isSpaceChar(currentChar)) {
                            sourceAsSpannableBuilder.delete(i, i+1);
                        }
                    }
                    return source;
                } else {
                    // A source that is not a builder gets a fresh string holding only the kept
                    // characters of the range.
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

        // setFilters replaces the field's whole filter array, so any filters declared for this
        // view in the layout no longer apply.
        mPostalCodeField.setFilters(new InputFilter[]{filter});

        // register action button handler
        Button changePostalCodeButton = (Button) this.findViewById(R.id.changePostalCodeButton);
        changePostalCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePostalCode();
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
    private void changePostalCode() {
        // get postal code from field
        final String postalCode = mPostalCodeField.getText().toString();

        // Only emptiness is checked here; whether the code is a valid postal code is left to the
        // server.
        if (postalCode.isEmpty()) {
            mErrorLabel.setText(this.getString(R.string.enter_zip_warning));
        }
        else {
            // An offline device never sends the request; the else branch reports that.
            if (NetworkManager.instance.isOnline()){
                // Hidden again as the first step of the completion, whatever the outcome.
                showProgress();
                // pass to profile postal code change
                ProfileManager.getInstance().changePostalCode(postalCode.replaceAll(" ", ""), new ServiceClientCompletion<ResponseResult>() {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue) {
                        hideProgress();
                        if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                            // let user know
                            Intent confirmationIntent = new Intent(ChangePostalCodeActivity.this, ConfirmationActivity.class);
                            Bundle data = new Bundle();
                            // The "type" extra tells ConfirmationActivity which change it is
                            // confirming.
                            data.putSerializable("type", ConfirmationActivity.ConfirmationType.CHANGE_POSTAL_CODE);
                            confirmationIntent.putExtras(data);
                            ChangePostalCodeActivity.this.startActivity(confirmationIntent);
                        } else if (resultValue != null && !StringHelper.isNullOrWhitespace(resultValue.errorMessage)) {
                            mErrorLabel.setText(resultValue.errorMessage);
                        } else {
                            mErrorLabel.setText(R.string.settings_change_postal_code_error);
                        }
                    }
                });
            }else{
                mErrorLabel.setText(R.string.no_connection_message);
            }
        }
    }
    //endregion
}
