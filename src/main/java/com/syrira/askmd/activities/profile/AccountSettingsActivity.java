/*
 * Shows the signed-in profile's email and postal code, and opens the screens that change the
 * email, postal code or password. onCreate reads the shared profile from ProfileManager and fills
 * the two text views. It then registers one observable listener per field, so each view is
 * rewritten when the profile reports a change on that field. onDestroy removes both listeners
 * under the same ids they were added with, so the profile stops calling back into this finished
 * screen's views.
 */
package com.syrira.askmd.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.utilities.TrackingHelper;

public class AccountSettingsActivity
    extends BaseActivity {
    //region Fields
    private Profile mProfile;
    /**
     * Kept in a field rather than a local so onDestroy can hand this same instance back to
     * removeObservableListener.
     */
    private ObservableListener mEmailListener;
    private ObservableListener mPostalCodeListener;
    //endregion


    //region Overrides
    protected void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // set layout
        this.setContentView(R.layout.profile_account_settings_activity);

        // initialize toolbar
        setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.action_account_settings));

        // grab profile
        mProfile = ProfileManager.getInstance().profile;

        // set email field and keep in sync
        final TextView emailField = (TextView) this.findViewById(R.id.emailField);
        // Sets only the starting value; later changes arrive through the listener registered
        // below.
        emailField.setText(mProfile.email);

        // The callback ignores oldValue and newValue and rereads mProfile.email, so the view shows
        // the profile's current value rather than the event's payload.
        mEmailListener = new ObservableListener() {
            @Override
            public void onObservableChanged(Object object, ObservableField field, String propertyName, Object oldValue, Object newValue) {
                // 3 is the profile's email field
                if (field.value() == 3) {
                    emailField.setText(mProfile.email);
                }
            }
        };

        // Registered under id 3, the same id the callback tests and onDestroy removes with;
        // changing one of these three numbers without the others breaks either syncing or
        // unregistering.
        mProfile.addObservableListener(mEmailListener, 3);

        // register the change email button click handler.
        View changeEmailButton = this.findViewById(R.id.changeEmailButton);
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingsActivity.this.startActivity(new Intent(AccountSettingsActivity.this, ChangeEmailActivity.class));
            }
        });

        // set postal code field and keep in sync
        final TextView postalCodeField = (TextView) this.findViewById(R.id.postalCodeField);
        // Starting value only; the listener below keeps the view current afterwards.
        postalCodeField.setText(mProfile.postalCode);

        mPostalCodeListener = new ObservableListener() {
            @Override
            public void onObservableChanged(Object object, ObservableField field, String propertyName, Object oldValue, Object newValue) {
                // 2 is the profile's postal code field
                if (field.value() == 2) {
                    postalCodeField.setText(mProfile.postalCode);
                }
            }
        };

        // Uses id 2, matched by the check inside the callback and by the removal in onDestroy.
        mProfile.addObservableListener(mPostalCodeListener, 2);

        // register the change postal code button click handler.
        View changePostalCodeButton = this.findViewById(R.id.changePostalCodeButton);
        changePostalCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingsActivity.this.startActivity(new Intent(AccountSettingsActivity.this, ChangePostalCodeActivity.class));
            }
        });

        // register the change password button click handler.
        View changePasswordButton = this.findViewById(R.id.changePasswordButton);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingsActivity.this.startActivity(new Intent(AccountSettingsActivity.this, ChangePasswordActivity.class));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so coming back from a change screen logs
        // this state again.
        TrackingHelper.trackCustomAppState("Account Settings");
    }


    /**
     * Remove observers from profile fields
     */
    @Override
    protected void onDestroy() {
        // mProfile was captured in onCreate, so the listeners come off the same object they were
        // added to, and this happens before super.onDestroy.
        mProfile.removeObservableListener(mEmailListener, 3);
        mProfile.removeObservableListener(mPostalCodeListener, 2);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle standard toolbar items
        switch (item.getItemId()) {
            // up navigation
            case android.R.id.home:
                // Moves to this activity's declared parent in the same task; returning true marks
                // the item as consumed.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                // Any other item is left to BaseActivity.
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion
}
