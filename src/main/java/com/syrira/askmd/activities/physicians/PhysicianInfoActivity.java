/*
 * Shows one physician passed in the launching intent (name, specialty, phone, address and a map of
 * the office) and lets the user save or remove that physician from the doctor list of the primary
 * profile, or of a secondary profile picked by a "profileId" extra. onCreate resolves the
 * physician and profile and sets the save/remove button pair, while onResume fills the sections
 * and loads the map asynchronously each time the screen returns. Saving and removing go through
 * ProfileManager for the primary profile and through SyriraClient with the account id for a
 * secondary one. Each completion swaps the button pair on success or shows a warning on failure. A
 * successful save offers a snackbar linking to the saved list, and calling waits for the phone
 * permission before a confirmation dialog.
 */
package com.syrira.askmd.activities.physicians;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.PhonenumberFormatter;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Suppresses the Android lint check for calls that need a runtime permission, such as
 * removeUpdates and the ACTION_CALL intent used below.
 */
@SuppressWarnings("MissingPermission")
public class PhysicianInfoActivity extends BaseActivity implements LocationListener
{
    /**
     * Intent extra key for whether the physician came from a sponsored result; onCreate reads it
     * with false as the default, and it only tags analytics data.
     */
    public static final String IS_SPONSORED_RESULT_KEY = "is-sponsored";

    /**
     * Milliseconds before the save-confirmation snackbar is closed by the Handler in
     * confirmSavedDoctorsNavigation, because the snackbar itself is made with an indefinite
     * length.
     */
    private static final int SNACKBAR_DURATION = 8000;

    private TextView mPhysicianNameTextView;
    private TextView mPhysicianSpecialtyTextView;
    private ImageButton mSaveDoctorButton;
    private ImageButton mRemoveDoctorButton;
    private TextView mPhoneNumber;
    private ImageButton mCallButton;
    private TextView mAddress;
    private ImageButton mDirectionButton;
    /**
     * Fetched in onCreate, set to null in onPause and fetched again in onResume when null, so it
     * is non-null between a resume and the next pause.
     */
    private LocationManager mLocationManager;

    /**
     * Either the primary Profile or the SecondaryProfile that matches the intent's "profileId"; it
     * is cast to SecondaryProfile only on paths where _isSecondaryProfile is true.
     */
    private BaseProfile mProfile;
    private Physician mPhysician;
    private boolean mIsSponsored;
    /**
     * Most recent save-confirmation snackbar; a successful removal dismisses it so its "View List"
     * action does not stay up for a doctor that was just removed.
     */
    private Snackbar mSnackbar;
    /**
     * Chooses between the ProfileManager path and the SyriraClient account-id path for reading,
     * saving and removing doctors; it stays false unless a non-blank profileId matches a secondary
     * profile.
     */
    private boolean _isSecondaryProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physician_activity);

        mPhysicianNameTextView = (TextView) findViewById(R.id.physicianName);
        mPhysicianSpecialtyTextView = (TextView) findViewById(R.id.physicianSpecialty);
        mSaveDoctorButton = (ImageButton) findViewById(R.id.saveDoctorButton);
        mRemoveDoctorButton = (ImageButton) findViewById(R.id.removeDoctorButton);
        mPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
        mCallButton = (ImageButton) findViewById(R.id.callButton);
        mAddress = (TextView) findViewById(R.id.address);
        mDirectionButton=(ImageButton)findViewById(R.id.directionsButton);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Intent intent = getIntent();
        if (intent != null)
        {
            mPhysician = intent.getParcelableExtra("PHYSICIAN");
            mIsSponsored = intent.getBooleanExtra(IS_SPONSORED_RESULT_KEY, false);

            String profileId = intent.getStringExtra("profileId");
            ProfileManager profileManager = ProfileManager.getInstance();
            // A blank or missing profileId means the primary profile. An id with no matching
            // secondary profile also falls back to the primary profile with the flag false, so an
            // unknown id behaves like no id.
            if(StringHelper.isNullOrWhitespace(profileId))
            {
                mProfile = profileManager.profile;
            }
            else
            {
                Profile primaryProfile = profileManager.profile;
                SecondaryProfile secondaryProfile = primaryProfile.secondaryProfileWithId(profileId);
                if(secondaryProfile != null)
                {
                    mProfile = secondaryProfile;
                    _isSecondaryProfile = true;
                }
                else
                {
                    mProfile = primaryProfile;
                    _isSecondaryProfile = false;
                }
            }
        }
        // Runs after the profile is resolved because it branches on _isSecondaryProfile; for a
        // secondary profile the buttons are only set once the network fetch completes.
        configureSaveDoctorButtons();

        setToolBar(true);
        setActionBarTitle(getString(R.string.physician));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tracking runs on every resume, so each return to this screen records the state again.
        Hashtable<String, Object> stateData = getPhysicianTrackingContextData();
        TrackingHelper.trackCustomAppState("Physician Info", stateData);

        // The sections are refilled on each resume from mPhysician, which is not reassigned after
        // onCreate, and their click listeners are set again each time.
        displayNameSection();
        displayPhoneSection();
        displayAddressSection();

        final MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
        PhysicianInfoActivity activity = this;

        // onMapReady runs later on the main thread, once the map is available, and does all map
        // setup.
        mapFragment.getMapAsync(new OnMapReadyCallback(){

            @Override
            public void onMapReady(GoogleMap googleMap){

                // All gestures and the zoom controls are turned off, so the map acts as a fixed
                // preview of the office location.
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                boolean hasLatLong = mPhysician.officeLocation != null;

                // A coordinate of exactly 0 on either axis is treated as unset, and the position
                // is looked up from the address instead. For example, latitude 40.7 with longitude
                // 0 triggers the lookup, and its boolean result decides whether the map is shown.
                if(hasLatLong && (mPhysician.officeLocation.latitude == 0 || mPhysician.officeLocation.longitude == 0)){
                    hasLatLong = mPhysician.officeLocation.setLongLatFromAddress(activity);
                }

                if(hasLatLong) {
                    LatLng latLng = new LatLng(mPhysician.officeLocation.latitude, mPhysician.officeLocation.longitude);
                    // Zoom level 14 centers the camera on the office, which carries the custom
                    // physician marker.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_01_physician_marker)));

                    // The fragment fades in when a position is known and fades out otherwise, so
                    // an office without coordinates shows no map.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.show(mapFragment).commit();
                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.hide(mapFragment).commit();
                }
            }
        });

        // Restores the manager cleared in onPause, since onCreate does not run again after a
        // pause.
        if (null == mLocationManager)
        {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @NonNull
    private Hashtable<String, Object> getPhysicianTrackingContextData()
    {
        Hashtable<String, Object> stateData = new Hashtable<>();
        if (null != mPhysician)
        {
            stateData.put("md.physician_name", mPhysician.getFullName());
            if (null != mPhysician.clinic)
            {
                stateData.put("md.physician_org", mPhysician.clinic);
            }

            if (mIsSponsored)
            {
                stateData.put("md.physician_type", "sponsored");
            }
        }
        return stateData;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // Unregisters this activity as a location listener. A SecurityException is caught so
            // pausing goes on, and the manager reference is then dropped.
            mLocationManager.removeUpdates(this);
        }
        catch (SecurityException e)
        {
        }

        mLocationManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for the Up button, handled here; every other item goes to the superclass,
        // whose result is returned.
        boolean result = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // Goes up to the parent activity declared for this one, leaving this screen.
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void displayNameSection()
    {
        mPhysicianNameTextView.setText(mPhysician.getFullName());
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
        // "family medicine" becomes "Family Medicine", and leaves the other letters as they are.
        mPhysicianSpecialtyTextView.setText(WordUtils.capitalize(mPhysician.specialty));

        mSaveDoctorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shared by both save paths. On success it records ADD_PHYSICIAN, swaps the button
                // pair so remove is visible and offers the snackbar. Any other status shows a
                // generic warning and leaves the buttons unchanged.
                ServiceClientCompletion<ResponseResult> completion = new ServiceClientCompletion<ResponseResult>()
                {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                    {
                        if (ServiceResultStatus.SUCCESS == serviceResultStatus)
                        {
                            TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.ADD_PHYSICIAN, getPhysicianTrackingContextData());
                            mSaveDoctorButton.setVisibility(View.GONE);
                            mRemoveDoctorButton.setVisibility(View.VISIBLE);
                            confirmSavedDoctorsNavigation();
                        }
                        else
                        {
                            ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, getString(R.string.unknown_error_message), R.string.okay, PhysicianInfoActivity.this);
                        }
                    }
                };
                // Secondary profiles are saved through SyriraClient with the account id. The
                // primary profile goes through ProfileManager, whose doctors list
                // configureSaveDoctorButtons reads.
                if(_isSecondaryProfile)
                {
                    String accountId = ProfileManager.getInstance().getAccountId();
                    SyriraClient.getSharedInstance().addDoctorForSecondaryProfileWithCompletion(accountId, mPhysician, (SecondaryProfile)mProfile, completion);
                }
                else
                {
                    ProfileManager.getInstance().addDoctor(mPhysician, completion);
                }
            }
        });

        mRemoveDoctorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirror of the save completion: on success it records DELETE_PHYSICIAN, shows the
                // save button again and dismisses any save snackbar; otherwise it warns and leaves
                // the buttons unchanged.
                ServiceClientCompletion<ResponseResult> completion = new ServiceClientCompletion<ResponseResult>()
                {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                    {
                        if (ServiceResultStatus.SUCCESS == serviceResultStatus)
                        {
                            TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.DELETE_PHYSICIAN, getPhysicianTrackingContextData());
                            mRemoveDoctorButton.setVisibility(View.GONE);
                            mSaveDoctorButton.setVisibility(View.VISIBLE);

                            if (mSnackbar != null)
                            {
                                mSnackbar.dismiss();
                            }
                        }
                        else
                        {
                            ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, getString(R.string.unknown_error_message), R.string.okay, PhysicianInfoActivity.this);
                        }
                    }
                };
                if(_isSecondaryProfile)
                {
                    String accountId = ProfileManager.getInstance().getAccountId();
                    // The secondary-profile delete call takes a list, so the single physician is
                    // wrapped in an immutable one-element list.
                    SyriraClient.getSharedInstance().deleteDoctorsForSecondaryProfileWithCompletion(accountId, Collections.singletonList(mPhysician), (SecondaryProfile)mProfile, completion);
                }
                else
                {
                    ProfileManager.getInstance().removeDoctor(mPhysician, completion);
                }
            }
        });

    }

    private void confirmSavedDoctorsNavigation()
    {
        // The user can follow the snackbar's action to the saved list; otherwise the delayed
        // Runnable below closes it after SNACKBAR_DURATION, 8000 ms.
        mSnackbar = Snackbar.make(findViewById(android.R.id.content), "Saved to Doctors list.", Snackbar.LENGTH_INDEFINITE)
                .setAction("View List", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A secondary profile's list is shown by DoctorsSectionActivity, which
                        // needs the profile's identifier, while the primary list is the DOCTORS
                        // tab of MainActivity, picked by its enum ordinal in "view_index".
                        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in
                        // the task and drops the activities above it, instead of stacking a new
                        // copy.
                        if(_isSecondaryProfile)
                        {
                            Intent mainIntent = new Intent(PhysicianInfoActivity.this, DoctorsSectionActivity.class);
                            mainIntent.putExtra("profileId", ((SecondaryProfile)mProfile).identifier);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainIntent);
                        }
                        else
                        {
                            Intent mainIntent = new Intent(PhysicianInfoActivity.this, MainActivity.class);
                            mainIntent.putExtra("view_index", MainActivity.MainIndex.DOCTORS.ordinal());
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainIntent);
                        }

                    }
                });
        // Sets the snackbar background to plain white in place of its default color.
        int bgColor = ContextCompat.getColor(this, android.R.color.white);
        mSnackbar.getView().setBackgroundColor(bgColor);
        mSnackbar.show();

        final Snackbar shownSnackbar = mSnackbar;
        // The Handler is created on the UI thread, so the delayed dismissal runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the snackbar shown by this call is dismissed, so a newer one keeps its
                // full duration.
                shownSnackbar.dismiss();
            }
        }, SNACKBAR_DURATION);
    }

    private void configureSaveDoctorButtons()
    {
        // For the primary profile the saved state comes at once from ProfileManager's cached
        // doctors list. The match is by indexID, not by object identity, and an empty list means
        // not saved.
        if(!_isSecondaryProfile)
        {
            List<Physician> physicians = ProfileManager.getInstance().doctors;
            boolean doctorIsSaved = false;
            for (Physician phys : physicians)
            {
                if (phys.indexID.equals(mPhysician.indexID))
                {
                    doctorIsSaved = true;
                    break;
                }
            }
            displaySaveDoctorButtons(doctorIsSaved);
            return;
        }
        // For a secondary profile the saved doctors are fetched, and the button pair is not
        // touched until the response arrives.
        String accountId = ProfileManager.getInstance().getAccountId();
        ServiceClientCompletion<ResponseResult> completion = new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
            {
                if (ServiceResultStatus.SUCCESS == serviceResultStatus)
                {
                    boolean doctorIsSaved = false;
                    // The doctors arrive under the "physician" key of the result parameters; a
                    // missing list counts as not saved, while a failed request shows the warning
                    // and leaves the buttons unset.
                    List<Physician> physicians = (ArrayList<Physician>) resultValue.parameters.get("physician");
                    if (null != physicians)
                    {
                        for (Physician physician : physicians)
                        {
                            if (physician.indexID.equals(mPhysician.indexID))
                            {
                                doctorIsSaved = true;
                                break;
                            }
                        }
                    }
                    displaySaveDoctorButtons(doctorIsSaved);
                }
                else
                {
                    ErrorDialogHelper.handleWarning(R.string.empty_dialog_title, getString(R.string.unknown_error_message), R.string.okay, PhysicianInfoActivity.this);
                }
            }
        };
        SyriraClient.getSharedInstance().getSavedDoctorsForSecondaryProfileWithCompletion(accountId, (SecondaryProfile)mProfile, completion);
    }

    /**
     * Keeps one of the two buttons visible: remove when the physician is saved, save otherwise.
     * GONE also frees the hidden button's layout space.
     */
    private void displaySaveDoctorButtons(boolean doctorIsSaved)
    {
        if (doctorIsSaved)
        {
            mRemoveDoctorButton.setVisibility(View.VISIBLE);
            mSaveDoctorButton.setVisibility(View.GONE);
        }
        else
        {
            mSaveDoctorButton.setVisibility(View.VISIBLE);
            mRemoveDoctorButton.setVisibility(View.GONE);
        }
    }

    private void displayPhoneSection()
    {
        // The shown number is formatted, while the dial intent in showCallDialog uses the raw
        // phoneNumber.
        mPhoneNumber.setText(PhonenumberFormatter.formatPhoneNumber(mPhysician.phoneNumber));
        mCallButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When getPermissionIfNeeded returns true, the confirmation dialog opens at once.
                // When it returns false, nothing more happens here, and a later answer tagged
                // REQUEST_CALL_PHONE reaches onRequestPermissionsResult, which opens the dialog.
                if (PermissionHelper.getPermissionIfNeeded(PhysicianInfoActivity.this, android.Manifest.permission.CALL_PHONE, PermissionHelper.permissionCallbackId.REQUEST_CALL_PHONE, getString(R.string.phone_permission_rationale)))
                {
                    showCallDialog(mPhysician);
                }
            }
        });
    }

    private void displayAddressSection()
    {
        // Without an office location, the address text and the directions button keep their layout
        // state.
        if (mPhysician.officeLocation != null)
        {

            // Adds one line for each non-empty clinic, address1 and address2, then "city, STATE
            // zip". For example, clinic "North Clinic", address1 "12 Main St", city "Springfield",
            // state "il" and zip "62701" give "North Clinic\n12 Main St\nSpringfield, IL 62701".
            String addressFormatted = "";
            if (mPhysician.clinic != null && !mPhysician.clinic.isEmpty())
            {
                addressFormatted += mPhysician.clinic + "\n";
            }
            if (mPhysician.officeLocation.getAddress1() != null && !mPhysician.officeLocation.getAddress1().isEmpty())
            {
                addressFormatted += mPhysician.officeLocation.getAddress1() + "\n";
            }
            if (mPhysician.officeLocation.getAddress2() != null && !mPhysician.officeLocation.getAddress2().isEmpty())
            {
                addressFormatted += mPhysician.officeLocation.getAddress2() + "\n";
            }

            if (mPhysician.officeLocation.getCity() != null && !mPhysician.officeLocation.getCity().isEmpty())
            {
                addressFormatted += mPhysician.officeLocation.getCity() + ", ";
            }

            if (mPhysician.officeLocation.getState() != null && !mPhysician.officeLocation.getState().isEmpty())
            {
                // Locale.US makes the upper-casing independent of the device locale, so a Turkish
                // locale cannot turn "il" into a dotted capital I.
                addressFormatted += mPhysician.officeLocation.getState().toUpperCase(Locale.US) + " ";
            }

            if (mPhysician.officeLocation.getZipCode() != null && !mPhysician.officeLocation.getZipCode().isEmpty())
            {
                addressFormatted += mPhysician.officeLocation.getZipCode();
            }

            mAddress.setText(addressFormatted);

            // The last known location is read once here and captured by the listener, so
            // directions start from where the device was when the section was shown; with no known
            // location the button is hidden.
            final Location location = LocationProvider.getLastLocation();
            if (location!=null)
            {
                mDirectionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String origin="saddr="+location.getLatitude()+","+location.getLongitude();
                        String destination="daddr="+mPhysician.officeLocation.latitude+","+mPhysician.officeLocation.longitude;

                        // saddr and daddr carry the start and end points. For a device at
                        // 43.65,-79.38 and an office at 43.7,-79.4, the query becomes
                        // ?saddr=43.65,-79.38&daddr=43.7,-79.4.
                        String url="http://maps.google.com/maps?"+origin+"&"+destination;

                        // open a map route from the last known location to the physician's office
                        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                    }
                });
            }
            else
            {
                mDirectionButton.setVisibility(View.GONE);
            }
        }
    }

    private void showCallDialog(final Physician physician)
    {
        // The message inserts the physician's full name into the call_confirmation string. One
        // listener serves both buttons and branches on which.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.call_confirmation, physician.getFullName()));
        final AlertDialog verifyCallDialog = dialogBuilder.create();
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Records the call with the physician's name and clinic before dialing.
                        Hashtable<String, Object> stateData = new Hashtable<>();
                        stateData.put("md.callname", physician.getFullName());
                        stateData.put("md.callorg", physician.clinic);
                        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.PHYSICIANS_INFO_PHONE_ICON, stateData);

                        // ACTION_CALL dials without another user step, hence the confirmation
                        // dialog and the CALL_PHONE permission. A SecurityException from a missing
                        // permission is caught, and no call starts.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + physician.phoneNumber));
                        try
                        {
                            startActivity(intent);
                        }
                        catch (SecurityException e)
                        {
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // The No button cancels the dialog and does not dial.
                        dialog.cancel();
                        break;
                }
            }
        };

        verifyCallDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", buttonListener);
        verifyCallDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", buttonListener);
        verifyCallDialog.show();
    }

    @Override
    public void onLocationChanged(Location location)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int grantResults[])
    {
        // The flag is cleared before any branch, so it is reset for every request code, including
        // ones this screen ignores.
        PermissionHelper.isRequestingPermissions = false;
        // The request code is used as an index into the permissionCallbackId values, so it must be
        // the ordinal of the id given when the permission was requested.
        PermissionHelper.permissionCallbackId reqId = PermissionHelper.permissionCallbackId.values()[requestCode];
        switch (reqId)
        {
            case REQUEST_CALL_PHONE:
                // The call dialog opens when every result was granted. An empty array from a
                // cancelled request shows nothing.
                if (PermissionHelper.verifyPermissions(grantResults))
                {
                    showCallDialog(mPhysician);
                }
                break;
            // Results for any other id are ignored here.
            default:
                break;
        }
    }
}
