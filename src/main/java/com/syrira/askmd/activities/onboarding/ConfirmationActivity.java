/*
 * Shows a confirmation screen after a password reset or an account-setting change. The caller
 * passes a ConfirmationType in the extras under TYPE, and onCreate uses it to choose the toolbar
 * title and the description text. The okay button and the Up button both call
 * returnToRootActivity. That method goes to LoginActivity after a reset, or to
 * AccountSettingsActivity for the three change types, and clears the activities above the target.
 */
package com.syrira.askmd.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.profile.AccountSettingsActivity;

public class ConfirmationActivity extends BaseActivity {

    /**
     * Extras key under which callers store the ConfirmationType as a Serializable.
     */
    public static final String TYPE = "type";

    public enum ConfirmationType {
        RESET_PASSWORD,
        CHANGE_EMAIL,
        CHANGE_POSTAL_CODE,
        CHANGE_PASSWORD,
    }

    private ConfirmationType mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_confirmation_activity);
        setToolBar(true);

        View okayButton = findViewById(R.id.okayButton);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToRootActivity();
            }
        });

        TextView description  = (TextView) findViewById(R.id.description);

        Bundle b = getIntent().getExtras();
        mType = (ConfirmationType) b.getSerializable(TYPE);
        // With no type, the layout's default title and description remain.
        if (mType != null) {
            switch (mType) {
                case RESET_PASSWORD:
                    setActionBarTitle(getString(R.string.password_reset));
                    description.setText(R.string.password_reset_description);
                    break;

                case CHANGE_EMAIL:
                    setActionBarTitle(getString(R.string.settings_change_email));
                    description.setText(R.string.settings_change_email_description);
                    break;

                case CHANGE_POSTAL_CODE:
                    setActionBarTitle(getString(R.string.settings_change_postal_code));
                    description.setText(R.string.settings_change_postal_code_description);
                    break;

                case CHANGE_PASSWORD:
                    setActionBarTitle(getString(R.string.settings_change_password));
                    description.setText(R.string.settings_change_password_description);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Up goes through the same type-based return as the okay button, not through the default
     * parent navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home: {
                result = true;
                returnToRootActivity();
                break;
            }

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * With a null type, this does nothing and the screen stays open. For example, RESET_PASSWORD
     * starts LoginActivity.
     */
    private void returnToRootActivity() {
        Intent intent;

        if (mType == null) {
            return;
        }
        switch (mType) {
            case RESET_PASSWORD:
                intent = new Intent(this, LoginActivity.class);
                break;

            case CHANGE_EMAIL:
            case CHANGE_POSTAL_CODE:
            case CHANGE_PASSWORD:
                intent = new Intent(this, AccountSettingsActivity.class);
                break;

            default:
                return;
        }

        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, every
        // activity above it, including this one, is finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
