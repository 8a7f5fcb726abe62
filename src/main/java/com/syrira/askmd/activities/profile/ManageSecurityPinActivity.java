/*
 * Manages the security PIN from two buttons. One button opens SecurityPinActivity in EstablishPin
 * mode to set a new PIN. The other asks for confirmation, then clears the PIN and its attempt
 * count in ProfileManager and closes the screen. The toolbar's home action behaves like back.
 */
package com.syrira.askmd.activities.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.common.SecurityPinActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.utilities.TrackingHelper;

public class ManageSecurityPinActivity extends BaseActivity {

    @Override
    protected void onStart() {

        super.onStart();
        // Reports the screen to tracking each time it becomes visible, not only when it is first
        // created.
        TrackingHelper.trackCustomAppState("Manage PIN");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initialize this view
        this.setContentView(R.layout.profile_manage_security_pin_activity);
        this.setActionBarTitle(this.getString(R.string.edit_profile));

        // change pin button listener
        Button changePinButton;
        changePinButton = (Button)this.findViewById(R.id.changePinButton);
        changePinButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View view) {

                // Starts the PIN screen in EstablishPin mode so the user can set a new PIN; this
                // screen is not closed.
                SecurityPinActivity.showForResult(ManageSecurityPinActivity.this,
                    SecurityPinActivity.Mode.EstablishPin, false);
            }
        });


        // turn pin off button listener
        Button turnPinOffButton;
        turnPinOffButton = (Button)this.findViewById(R.id.turnPinOffButton);
        turnPinOffButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View view) {

                // Turning the PIN off needs an explicit Yes in this dialog; nothing changes until
                // then.
                AlertDialog.Builder alert = new AlertDialog.Builder(ManageSecurityPinActivity.this);

                alert.setTitle("");
                alert.setMessage(R.string.settings_turn_pin_off_confirm);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                        // Clears the stored code and resets the attempt counter to zero so no
                        // stale count carries over, then closes this screen.
                        ProfileManager.getInstance().setSecurityPinCode(null);
                        ProfileManager.getInstance().setSecurityPinAttempts(0);
                        ManageSecurityPinActivity.this.finish();
                    }
                });
                // The No button does nothing beyond dismissing the dialog, leaving the PIN as it
                // was.
                alert.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                        // Canceled.
                    }
                });
                alert.show();
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        boolean handled = false;

        switch (menuItem.getItemId()) {

            // The toolbar's up button behaves like the back button and reports the item as
            // handled.
            case android.R.id.home: {

                this.onBackPressed();
                handled = true;
                break;
            }

            default: {

                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
        }

        return handled;
    }
}
