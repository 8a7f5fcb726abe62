/*
 * Collects a first and last name, email, postal code and a password entered twice, then registers
 * the account through ProfileManager. signUp reads and normalises the fields, and validateFields
 * decides whether to go on, writing any message to the error label. Only after validation passes
 * are connectivity checked and the network call made. On success it creates a local profile,
 * requests the profile, records analytics and an ad conversion, opens MainActivity and sends the
 * login local broadcast. The class also holds the disclaimer URLs that LoginActivity reuses.
 */
package com.syrira.askmd.activities.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.OnboardingFragmentActivity;
import com.syrira.askmd.controls.URLSpanNoUnderline;
import com.syrira.askmd.managers.AnalyticsManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

public class SignUpActivity extends OnboardingFragmentActivity {

    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mEmailField;
    private EditText mPostalCodeField;
    private EditText mChoosePasswordField;
    private EditText mConfirmPasswordField;
    private TextView mErrorLabel;

    /**
     * Link targets for the disclaimer spans. They are public because LoginActivity builds its
     * disclaimer from the same four constants.
     */
    public static final String TERMS_URL = "http://www.company.example/static/terms";
    public static final String POLICY_URL = "http://www.company.example/static/privacypolicy";
    public static final String HEALTH_URL = "http://www.company.example/static/healthinfo";
    public static final String VOICE_URL = "http://www.company.example/static/termsofuse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.onboarding_signup_activity);

        // Actionbar
        setToolBar(true);
        setActionBarTitle(getString(R.string.sign_up_title));

        // First name field
        mFirstNameField = (EditText) findViewById(R.id.firstNameField);

        // Last name field
        mLastNameField = (EditText) findViewById(R.id.lastNameField);

        // Email field
        mEmailField = (EditText) findViewById(R.id.emailField);

        // Postal code field
        mPostalCodeField = (EditText) findViewById(R.id.postalCodeField);

        // Choose password field
        mChoosePasswordField = (EditText) findViewById(R.id.choosePasswordField);

        // Confirm password field
        mConfirmPasswordField = (EditText) findViewById(R.id.confirmPasswordField);
        // Pressing the keyboard's Done key on the last field submits the form, the same as the
        // sign-up button; returning false leaves the event unconsumed.
        mConfirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Handle "Return" key
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signUp();
                }
                return false;
            }
        });

        // Error message label
        mErrorLabel = (TextView) findViewById(R.id.errorLabel);

        // Password filters
        InputFilter f = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // This is the same space-stripping filter as on the login screen: an in-place
                // backwards delete for SpannableStringBuilder input, and a filtered copy
                // otherwise.
                if (source instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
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
        // A single filter instance is shared by both password fields; it keeps no state between
        // calls, so sharing it is possible.
        InputFilter[] passwordFilters = {f};
        mChoosePasswordField.setFilters(passwordFilters);
        mConfirmPasswordField.setFilters(passwordFilters);

        // Sign up disclaimer text
        TextView disclaimerTextLabel = (TextView)findViewById(R.id.signUpDisclaimer);
        // Offsets index into sign_up_disclaimer and must track its wording and translations. Each
        // range here starts and ends one character later than its counterpart in LoginActivity, so
        // the two sets of offsets cannot be swapped.
        SpannableString disclaimerText = new SpannableString(getString(R.string.sign_up_disclaimer));
        disclaimerText.setSpan(new URLSpanNoUnderline(TERMS_URL), 65, 71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 65, 71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 65, 71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new URLSpanNoUnderline(POLICY_URL), 36, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 36, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 36, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new URLSpanNoUnderline(HEALTH_URL), 86, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 86, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 86, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new URLSpanNoUnderline(VOICE_URL), 141, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 141, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 141, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerTextLabel.setText(disclaimerText);
        // LinkMovementMethod makes the four URL spans respond to taps.
        disclaimerTextLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Sign up button
        View signUpButton = findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.trackCustomAppState("Sign Up");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the declared parent activity rather than simply finishing.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * First and last names are trimmed at both ends. Email and postal code have ASCII spaces
     * removed both for validation and for sending. Passwords are used as typed, already free of
     * space characters through the filter.
     */
    private void signUp()
    {
        String firstName = mFirstNameField.getText().toString();
        firstName = firstName.trim();

        String lastName = mLastNameField.getText().toString();
        lastName = lastName.trim();

        final String email = mEmailField.getText().toString();
        final String postalCode = mPostalCodeField.getText().toString();
        String choosePassword = mChoosePasswordField.getText().toString();
        String confirmPassword = mConfirmPasswordField.getText().toString();

        // validateFields writes its own message and returns false on any problem; in that case
        // signUp does nothing more.
        if (validateFields(firstName, lastName, email.replaceAll(" ", ""), postalCode.replaceAll(" ", ""), choosePassword, confirmPassword))
        {
            // Check for connectivity
            if (!NetworkManager.instance.isOnline()) {
                mErrorLabel.setText(R.string.no_connection_message);
                return;
            }

            // Start the sign up process
            showProgress();
            // firstName and lastName were reassigned and so cannot be captured by the anonymous
            // completion; these final copies can.
            final Activity activity = this;
            final String finalFirstName = firstName;
            final String finalLastName = lastName;
            ProfileManager.getInstance().signUpWithEmail(email.replaceAll(" ",""), postalCode.replaceAll(" ", ""),
                    firstName, lastName, choosePassword,
                    null, null, null, null, new ServiceClientCompletion<ResponseResult>() {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int serviceStatusCode, ResponseResult resultDto) {

                    // Progress is hidden before either branch runs, so the form is usable again
                    // after a failure.
                    hideProgress();

                    if (serviceResultStatus == ServiceResultStatus.SUCCESS) {

                        // Create local profile
                        ProfileManager.getInstance().createLocalProfile(finalFirstName, finalLastName,
                                email.replaceAll(" ",""), postalCode.replaceAll(" ", ""));

                        // Request that the user is created
                        ProfileManager.getInstance().createProfileWithCompletion(null);

                        // Begin tracking
                        AnalyticsManager.trackEvent("Registration", activity);

                        // Track with new tracking
                        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.INITIAL_REGISTRATION);

                        // Ad Words tracking
                        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "ADWORDS_CONVERSION_ID", "ADWORDS_CONVERSION_ID", "0.00", true);

                        // Opens the main screen and sends the same ACTION_LOGIN local broadcast as
                        // a successful login.
                        startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                        Intent i = new Intent();
                        i.setAction("com.syrira.askmd.ACTION_LOGIN");
                        LocalBroadcastManager.getInstance(SignUpActivity.this).sendBroadcast(i);
                    } else {
                        // A 400 response shows the server's message when it has non-blank text;
                        // otherwise the label keeps whatever it showed before. Any other failure
                        // shows the generic unable-to-register text.
                        if (serviceStatusCode == 400) {
                            if ((resultDto != null) && !StringHelper.isNullOrWhitespace(resultDto.errorMessage)) {
                                mErrorLabel.setText(resultDto.errorMessage);
                            }
                        } else {
                            mErrorLabel.setText(getResources().getString(R.string.unable_to_register));
                        }
                    }
                }
            });
        }
    }

    /**
     * Each empty or null field adds to the count and overwrites errorString. Fields are checked
     * from last to first, so with exactly one gap its own message survives. For example, only the
     * postal code empty gives count 1 and "Please enter your ZIP code.", while email and postal
     * code empty give count 2 and the generic "Please answer all fields." Password length and
     * matching are checked only when every field is filled. Returns true only when the count is
     * still zero.
     */
    private boolean validateFields(String firstName, String lastName, String email, String postalCode, String choosePassword, String confirmPassword)
    {
        int errorCount = 0;
        String errorString = null;

        if (confirmPassword == null || confirmPassword.isEmpty()) {
            errorCount++;
            errorString = "Please confirm your password.";
        }
        if (choosePassword == null || choosePassword.isEmpty()) {
            errorCount++;
            errorString = "Please enter your password.";
        }
        if (email == null || email.isEmpty()) {
            errorCount++;
            errorString = "Please enter your email.";
        }
        if (postalCode == null || postalCode.isEmpty()) {
            errorCount++;
            errorString = "Please enter your ZIP code.";
        }
        if (lastName == null || lastName.isEmpty()) {
            errorCount++;
            errorString = "Please enter your last name.";
        }
        if (firstName == null || firstName.isEmpty()) {
            errorCount++;
            errorString = "Please enter your first name.";
        }
        if (errorCount > 1) {
            errorString = "Please answer all fields.";
        }
        else if (errorCount == 0)
        {
            // Length counts chars: a 7-character password fails here even if the confirmation
            // matches. An 8-character password with a different confirmation fails the match check
            // instead. Either failure empties both password fields.
            if (choosePassword == null || choosePassword.length() < 8) {
                errorCount++;
                errorString = "Your password must be at least 8 characters.";
                clearPasswords();
            }
            else if (confirmPassword == null || !confirmPassword.equals(choosePassword)) {
                errorCount++;
                errorString = "Your passwords did not match.";
                clearPasswords();
            }
        }

        // errorString stays null only when every check passes; the label then keeps its previous
        // text.
        if (errorString != null) {
            mErrorLabel.setText(errorString);
        }
        return (errorCount == 0);
    }

    /**
     * Empties both password fields so the pair must be entered again together.
     */
    private void clearPasswords()
    {
        mChoosePasswordField.setText("");
        mConfirmPasswordField.setText("");
    }
}
