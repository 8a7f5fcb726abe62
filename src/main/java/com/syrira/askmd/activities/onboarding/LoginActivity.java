/*
 * Collects an email and password, checks them locally, and submits them through ProfileManager to
 * log the user in. On success it either opens MainActivity and sends a login local broadcast, or,
 * when the launching intent named a class in its "intent_name" extra, broadcasts that name and the
 * launching extras on the local "redirect" action. The activity's own receiver catches that
 * broadcast, starts the named class and finishes this screen. The receiver is registered in
 * onCreate and unregistered in onDestroy, so a redirect only completes while this activity is
 * alive. Non-production builds also get a menu entry that switches the server environment.
 */
package com.syrira.askmd.activities.onboarding;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.OnboardingFragmentActivity;
import com.syrira.askmd.controls.URLSpanNoUnderline;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.SettingsManager;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Hashtable;

import net.hockeyapp.android.ExceptionHandler;

public class LoginActivity extends OnboardingFragmentActivity {

    /**
     * Extra key for the fully qualified class name of the activity to open after login. It is read
     * from the launching intent and written back into the redirect broadcast.
     */
    private static final String FORWARDING_INTENT = "intent_name";
    /**
     * Local broadcast action that carries the redirect target from sendMessage to
     * mMessageReceiver.
     */
    private static final String REDIRECT = "redirect";

    private TextView mErrorLabel;
    private EditText mEmailField;
    private EditText mPasswordField;

    /**
     * Null or empty when the activity was started without a redirect target; a successful login
     * then goes to MainActivity instead.
     */
    private String redirectIntent;
    /**
     * All extras of the launching intent, including the intent_name entry itself, forwarded
     * unchanged to the redirected activity.
     */
    private Bundle redirectBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.redirectIntent = this.getIntent().getStringExtra(FORWARDING_INTENT);
        this.redirectBundle = this.getIntent().getExtras();

        // Broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(REDIRECT));

        // Layout
        setContentView(R.layout.onboarding_login_activity);

        // Actionbar
        setToolBar(true);
        setActionBarTitle(getString(R.string.log_in_title));

        // Error label
        mErrorLabel = (TextView) findViewById(R.id.errorLabel);

        // Email field
        mEmailField = (EditText) findViewById(R.id.emailField);

        // Password field
        mPasswordField = (EditText) findViewById(R.id.passwordField);
        // Pressing the keyboard's Done key in the password field submits the same way as the login
        // button.
        mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Check for a "Return" action from the keyboard
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Perform the login
                    login();
                }

                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs after login() is called.
                return false;
            }
        });

        // Set the password filters, stripping out whitespace
        InputFilter f = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // When the framework passes a SpannableStringBuilder, spaces are deleted from it
                // in place. The loop walks backwards so that each deletion does not shift the
                // indices still to be checked. The edited builder is then returned as the
                // replacement text.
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
                    // Otherwise a plain copy is built with every space character left out. For
                    // example, pasting "ab c" inserts "abc", and typing a single space inserts an
                    // empty string, so nothing appears. Character.isSpaceChar matches Unicode
                    // space, line and paragraph separators, but not tabs.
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
        // setFilters replaces any filters the field already had, so this array is the field's only
        // filter.
        InputFilter[] passwordFilters = {f};
        mPasswordField.setFilters(passwordFilters);

        // Disclaimer text
        TextView disclaimerTextLabel = (TextView)findViewById(R.id.loginDisclaimer);
        // The span ranges below are fixed character offsets into the login_disclaimer string
        // (35–60, 64–70, 85–104 and 140–182). They must be changed whenever that text or a
        // translation changes; an end past the string's length makes setSpan throw. Each range
        // gets three spans: a link, bold style and the link text appearance.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing over neighbouring text.
        SpannableString disclaimerText = new SpannableString(getString(R.string.login_disclaimer));
        disclaimerText.setSpan(new URLSpanNoUnderline(SignUpActivity.TERMS_URL), 64, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 64, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 64, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new URLSpanNoUnderline(SignUpActivity.POLICY_URL), 35, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 35, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 35, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new URLSpanNoUnderline(SignUpActivity.HEALTH_URL), 85, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 85, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 85, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new URLSpanNoUnderline(SignUpActivity.VOICE_URL), 140, 182, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new StyleSpan(Typeface.BOLD), 140, 182, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setSpan(new TextAppearanceSpan(this, R.style.AskMD_Onboarding_DisclaimerLinkStyle), 140, 182, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerTextLabel.setText(disclaimerText);
        // LinkMovementMethod makes the URL spans respond to taps; without it the ranges are only
        // styled.
        disclaimerTextLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Forgot your password button
        View forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        // Login button
        View loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.trackCustomAppState("Login");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the login menu, which holds the server selection item handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this screen rather than
                // simply finishing.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.serverSelect:
                // The environment picker opens only when the current target is not production. In
                // production the item does nothing, but the click is still reported as handled
                // because result stays true.
                if (AskMDApplication.target != AskMDApplication.ApplicationTargetType.PRODUCTION) {
                    showServerSelectDialog();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; after this, no redirect broadcast reaches this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Server Select
    private void showServerSelectDialog()
    {
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Environment")
                .setItems(R.array.environments, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The which index follows the order of the environments array: 0 is
                        // production, 1 staging and 2 QA. Any other index keeps the production
                        // default set here.
                        AskMDApplication.ApplicationTargetType targetType = AskMDApplication.ApplicationTargetType.PRODUCTION;
                        switch (which)
                        {
                            case 0:
                                targetType = AskMDApplication.ApplicationTargetType.PRODUCTION;
                                break;
                            case 1:
                                targetType = AskMDApplication.ApplicationTargetType.STAGING;
                                break;
                            case 2:
                                targetType = AskMDApplication.ApplicationTargetType.QA;
                                break;
                        }

                        // setTarget is called for every choice, including a choice of the current
                        // target.
                        AskMDApplication.setTarget(targetType);
                    }
                });

        // Create the dialog
        AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();
    }

    /**
     * Broadcasts the redirect {@link android.content.Intent} so that it can be launched after a successful login
     */
    private void sendMessage() {
        // redirectBundle already holds the same intent_name entry that redirectIntent was read
        // from, so the receiver sees the same class name after putExtras.
        Intent intent = new Intent(REDIRECT);
        intent.putExtra(FORWARDING_INTENT, redirectIntent);
        intent.putExtras(redirectBundle);

        // Actually send out the broadcast
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Handles the REDIRECT broadcast. It resolves the class name by reflection and starts that
     * class from the application context with the forwarded extras. It then finishes the login
     * screen, so Back does not return to it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Local copy of the outer key with the same value.
            final String FORWARDING_INTENT = "intent_name";

            String intentName = intent.getStringExtra(FORWARDING_INTENT);
            Bundle extras = intent.getExtras();

            // Get the class of the passed in intent
            Class<?> clazz = null;
            if (intentName != null) {
                try {
                    // A name that cannot be loaded is recorded through
                    // ExceptionHandler.saveException, and clazz stays null.
                    clazz = Class.forName(intentName);
                } catch (ClassNotFoundException e) {
                    ExceptionHandler.saveException(e, null);
                }
            }

            Intent forwardingIntent = new Intent(AskMDApplication.instance.getApplicationContext(), clazz);
            forwardingIntent.putExtras(extras);

            // Here we are starting the intent that was passed in
            startActivity(forwardingIntent);
            // Finishing this activity
            finish();
        }
    };

    /**
     * Checks run in this order: email, password, connectivity. The first failure writes its
     * message to the error label and returns before any progress is shown; the request starts only
     * when all three pass.
     */
    private void login()
    {
        // Hide the keyboard
        super.hideKeyboard();

        // Email field
        String emailText = mEmailField.getText().toString();
        // The emptiness checks look at the raw text; spaces are removed from the email only when
        // it is sent.
        if (emailText.isEmpty()) {
            mErrorLabel.setText(getString(R.string.please_enter_email));
            return;
        }

        // Password field
        String passwordText = mPasswordField.getText().toString();
        if (passwordText.isEmpty()) {
            mErrorLabel.setText(getString(R.string.please_enter_password));
            return;
        }

        // Check for connectivity
        if (!NetworkManager.instance.isOnline()) {
            mErrorLabel.setText(R.string.no_connection_message);
            return;
        }

        // Show progress
        showProgress();

        // Perform the login
        ProfileManager.getInstance().loginWithEmail(emailText.replaceAll(" ", ""), passwordText, new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int serviceStatusCode, ResponseResult resultDto) {
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {

                    // Track the action
                    String userId = SettingsManager.instance.syriraToken.accountID;
                    Hashtable<String, Object> dataDict = new Hashtable<String, Object>();
                    dataDict.put("md.user_id", userId);
                    TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.LOGIN, dataDict);

                    // Without a redirect target, MainActivity is opened and the
                    // com.syrira.askmd.ACTION_LOGIN local broadcast is sent to any listeners.
                    // Otherwise the redirect broadcast goes to this activity's own receiver.
                    if (StringHelper.isNullOrEmpty(redirectIntent)) {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        Intent i = new Intent();
                        i.setAction("com.syrira.askmd.ACTION_LOGIN");
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(i);
                    }
                    else {
                        sendMessage();
                    }
                } else {
                    // Hide the progress
                    hideProgress();

                    // A server message is shown when the result carries non-blank text. A null
                    // result or a blank message falls back to the generic unknown-error string.
                    if ((resultDto != null) && !StringHelper.isNullOrWhitespace(resultDto.errorMessage)) {
                        mErrorLabel.setText(resultDto.errorMessage);
                    }
                    else {
                        mErrorLabel.setText(getResources().getString(R.string.unknown_error_message));
                    }
                }
            }
        }, this);
    }
}
