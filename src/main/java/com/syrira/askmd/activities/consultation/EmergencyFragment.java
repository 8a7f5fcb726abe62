/*
 * Shows the hospital nearest the device's last known location, and lets the user call it or get
 * directions to it. Each time the view is created, and on each resume when no lookup is in flight,
 * getNearestHospital reads a location from LocationProvider and asks SyriraClient for a hospital
 * at those coordinates. The completion callback fills the phone and address views or shows the
 * no-locations message. The lookup flag and the stored hospital are shared with onResume, which
 * uses them to avoid duplicate requests and to show or hide progress. The call and directions
 * buttons read the stored hospital and location.
 */
package com.syrira.askmd.activities.consultation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.Hospital;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PhonenumberFormatter;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Hashtable;

import org.apache.commons.lang3.text.WordUtils;

public class EmergencyFragment extends BaseFragment
{
    /**
     * True from the start of a hospital request until its completion callback runs. onResume reads
     * it to skip a second request and to choose between showing and hiding progress.
     */
    private boolean             mFetchingHospital;
    /**
     * Cached once found, so later lookups reuse it instead of asking LocationProvider again.
     */
    private Location            mCurrentLocation;
    /**
     * Set only by a successful lookup. Once it is non-null, getNearestHospital returns at once, so
     * the hospital is fetched at most once per fragment instance.
     */
    private Hospital            mHospital;
    private TextView            mPhoneNumber;
    private TextView            mAddress;
    private TextView            mNoLocationsMessage;
    private LinearLayout        mHospitalLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.consultation_results_emergency_fragment, container, false);

        mNoLocationsMessage = (TextView)mView.findViewById(R.id.noLocationMessage);
        mHospitalLayout = (LinearLayout)mView.findViewById(R.id.hospitalLayout);
        mPhoneNumber = (TextView)mView.findViewById(R.id.phoneNumber);
        mAddress = (TextView)mView.findViewById(R.id.address);

        // The first lookup starts here. If it starts a request, the flag is already true when
        // onResume runs, so onResume makes no duplicate call.
        getNearestHospital();

        View callButton = mView.findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callHospital();
            }
        });

        View directionsButton = mView.findViewById(R.id.directionsButton);
        directionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDirectionsToHospital();
            }
        });

        return mView;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // After a failed or missing location, this retries the lookup. After a success,
        // getNearestHospital itself returns early.
        if (!mFetchingHospital)
        {
            getNearestHospital();
        }

        // Checked again after the call above, because getNearestHospital may just have set the
        // flag.
        if (mFetchingHospital)
        {
            showProgress();
        }
        else
        {
            hideProgress();
        }
    }

    private void getNearestHospital()
    {
        if (mHospital != null)
        {
            return;
        }

        // Only an absent location is re-read, so a resume retries a missing location but keeps one
        // already found.
        if (mCurrentLocation == null)
        {
            mCurrentLocation = LocationProvider.getLastLocation();
        }

        if (mCurrentLocation != null)
        {
            mFetchingHospital = true;
            showProgress();

            // Longitude is passed before latitude.
            SyriraClient.getSharedInstance().getHospitalWithLongitudeAndLatitude(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude(), new ServiceClientCompletion<ResponseResult>()
            {
                @Override
                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                {
                    // The flag is cleared and progress hidden before the status is checked, so a
                    // failed lookup also ends the progress and can be retried on the next resume.
                    mFetchingHospital = false;
                    hideProgress();

                    if (serviceResultStatus == ServiceResultStatus.SUCCESS)
                    {
                        // The hospital is read from the result parameters under the "hospital"
                        // key.
                        mHospital = (Hospital)resultValue.parameters.get("hospital");
                        mHospitalLayout.setVisibility(View.VISIBLE);
                        mNoLocationsMessage.setVisibility(View.GONE);

                        mPhoneNumber.setText(PhonenumberFormatter.formatPhoneNumber(mHospital.phone));
                        String nameAndStreet = mHospital.name + "\n" + mHospital.street;
                        // The space and the newline delimit words, so the first street word,
                        // joined to the name by a newline, is capitalized too. For example, "MERCY
                        // GENERAL\nOAK AVE" becomes "Mercy General\nOak Ave". State and zip are
                        // not recased.
                        nameAndStreet = WordUtils.capitalizeFully(nameAndStreet, ' ', '\n');
                        // Produces three lines: name, street, then "state, zip".
                        mAddress.setText(nameAndStreet + "\n" + mHospital.state + ", " + mHospital.zip);
                    }
                    else
                    {
                        // INVISIBLE rather than GONE, so the hospital layout keeps its space while
                        // the message shows.
                        mHospitalLayout.setVisibility(View.INVISIBLE);
                        mNoLocationsMessage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else
        {
            // With no location, no request is made and the message shows straight away.
            mHospitalLayout.setVisibility(View.INVISIBLE);
            mNoLocationsMessage.setVisibility(View.VISIBLE);
        }
    }

    private void callHospital()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The confirmation text is the call_confirmation string formatted with the hospital name.
        dialogBuilder.setMessage(getActivity().getResources().getString(R.string.call_confirmation, mHospital.name));

        AlertDialog verifyCallDialog = dialogBuilder.create();
        // Both dialog buttons share this listener, and it tells them apart by the button constant
        // in which.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    // Yes: records a tracking event with the hospital name under "md.callorg",
                    // then dials the raw, unformatted phone number through a tel: URI.
                    case DialogInterface.BUTTON_POSITIVE:
                        Hashtable<String, Object> contextData = new Hashtable<>();
                        contextData.put("md.callorg", mHospital.name);
                        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.PHYSICIANS_INFO_PHONE_ICON, contextData);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + mHospital.phone));
                        startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };

        // The buttons are attached to the built dialog rather than through the builder, with fixed
        // English labels.
        verifyCallDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", buttonListener);
        verifyCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", buttonListener);
        verifyCallDialog.show();
    }

    private void showDirectionsToHospital()
    {
        // Does nothing when no location is known.
        if (mCurrentLocation != null)
        {
            // The start is the current latitude,longitude and the destination is the hospital's
            // lat,lng. For example, a location of 43.65,-79.38 gives "saddr=43.65,-79.38&daddr="
            // followed by the hospital coordinates.
            String directionsUrl = "http://maps.google.com/maps?saddr=" + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude() + "&daddr=" + mHospital.lat + "," + mHospital.lng;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl));
            startActivity(intent);
        }
    }
}
