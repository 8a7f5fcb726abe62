/*
 * Runs the find-a-doctor form, where the user picks a city, a doctor name, an insurance plan and
 * specialties in separate picker activities. The list adapter holds every selection and is the
 * form's only state. On submit, the selections are packed into a PhysicianFilter and passed to the
 * results screen. When the fragment becomes visible with no city chosen, it tries to fill one in:
 * if fine-location permission is granted, a GoogleApiClient connects, and the last known location
 * is turned into a zip code and then into cities matching that zip. If any step fails, the
 * profile's postal code is looked up instead. The optional profile id argument is forwarded
 * unchanged to the doctor-name picker and the results screen.
 */
package com.syrira.askmd.activities.physicians;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.services.geonames.GeoNameService;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

public class FindADoctorFormFragment extends BaseFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request codes let onActivityResult tell which picker returned, so the four values must stay
     * distinct from each other.
     */
    private static final int SELECT_CITY_REQUEST = 0;
    private static final int SELECT_DOCTOR_NAME_REQUEST = 1;
    private static final int SELECT_INSURANCE_REQUEST = 2;
    private static final int SELECT_SPECIALTIES_REQUEST = 3;
    /**
     * Codes passed to the permission request and to the connection-failure resolution; they only
     * need to differ from each other and from the picker codes.
     */
    private static final int REQUEST_LOCATION_PERMISSION_REQUEST = 9000;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9001;

    // Members
    private ExpertSearchFilterListAdapter mListAdapter;
    /**
     * Built lazily on first use, kept across pause and resume, and disconnected in onPause.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null when there are no arguments or no "profileId" key; it is forwarded only when
     * non-empty.
     */
    private String mProfileId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View currentView = inflater.inflate(R.layout.find_a_doctor_fragment, container, false);

        ConsultationManager.consultManagerInstance.consultation = null; // clears previous consultation.

        // Get the profile Id to know if this is for a secondary user or not.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            mProfileId = arguments.getString("profileId");
        }

        configureListView(currentView);
        configureFormViews(currentView);

        return currentView;
    }

    private void configureListView(View currentView)
    {
        ListView listView = (ListView) currentView.findViewById(R.id.fad_list_view);
        // Starts with no city, doctor name or insurance and an empty specialties list, so
        // validateLocation fails until a city is set.
        mListAdapter = new ExpertSearchFilterListAdapter(this.getActivity(), null, null, null, new ArrayList<>());
        mListAdapter.setSelectLocationListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent locationIntent = new Intent(getActivity(), SelectCityActivity.class);
                startActivityForResult(locationIntent, SELECT_CITY_REQUEST);
            }
        });
        mListAdapter.setSelectDoctorListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The doctor-name picker needs coordinates, so it opens only after a city exists;
                // otherwise the location error row is flagged instead.
                if (validateLocation())
                {
                    Intent doctorsIntent = new Intent(getActivity(), SelectDoctorByNameActivity.class);
                    City city = mListAdapter.getCity();
                    doctorsIntent.putExtra("latitude", city.getLatitude());
                    doctorsIntent.putExtra("longitude", city.getLongitude());
                    if (!TextUtils.isEmpty(mProfileId))
                    {
                        doctorsIntent.putExtra("profileId", mProfileId);
                    }
                    startActivityForResult(doctorsIntent, SELECT_DOCTOR_NAME_REQUEST);
                }
            }
        });
        mListAdapter.setSelectInsuranceListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent insuranceIntent = new Intent(getActivity(), SelectInsuranceActivity.class);
                insuranceIntent.putExtra("title", getString(R.string.title_doctors));
                startActivityForResult(insuranceIntent, SELECT_INSURANCE_REQUEST);
            }
        });
        mListAdapter.setSelectSpecialtiesListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent specialtiesIntent = new Intent(getActivity(), SelectSpecialtiesActivity.class);
                startActivityForResult(specialtiesIntent, SELECT_SPECIALTIES_REQUEST);
            }
        });

        listView.setAdapter(mListAdapter);
    }

    private void configureFormViews(View fragmentView)
    {
        Button submitButton = (Button) fragmentView.findViewById(R.id.submit_fad_button);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hashtable rejects null values, but searchTrackingValue always returns a string,
                // at worst an empty one when nothing is selected.
                Hashtable<String, Object> data = new Hashtable<String, Object>(1);
                data.put("md.search_type", "FAD Search");
                data.put("md.fad_searchterm", searchTrackingValue());
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.FIND_A_PHYSICIAN, data);
                // Tracking is sent before validation, so a failed submit with no city still
                // records an event.
                submitForm();
            }
        });
    }

    private void submitForm()
    {
        // The city is the only required field; the doctor name, insurance and specialties may each
        // be null or empty in the filter.
        if (validateLocation())
        {
            // Set filter data.
            PhysicianFilter filter = new PhysicianFilter(mListAdapter.getCity(), mListAdapter.getDoctorName(), mListAdapter.getInsurancePlanAndCarrier(), mListAdapter.getSpecialties());

            // Start FindPhysicianActivity.
            Intent findPhysiciansIntent = new Intent(getActivity(), FindPhysiciansActivity.class);
            findPhysiciansIntent.putExtra(FindPhysiciansActivity.PHYSICIAN_FILTER_EXTRA_KEY, filter);

            // Check if is between secondary user or not.
            if (!TextUtils.isEmpty(mProfileId))
            {
                findPhysiciansIntent.putExtra("profileId", mProfileId);
            }
            startActivity(findPhysiciansIntent);
        }
    }

    /**
     * Builds a short tracking label from the city and name only. Example: city "Springfield",
     * state "IL", name "Lee" gives "c:Springfield, st:IL, n:Lee"; with no city and an empty name
     * it gives "".
     */
    private String searchTrackingValue()
    {
        List<String> searchItems = new ArrayList<String>(3);
        City city = mListAdapter.getCity();

        if (city != null)
        {
            searchItems.add("c:" + city.getName());
            searchItems.add("st:" + city.getState());
        }

        String name = mListAdapter.getDoctorName();
        if (!TextUtils.isEmpty(name))
        {
            searchItems.add("n:" + name);
        }

        return TextUtils.join(", ", searchItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker leaves the form untouched, but super still receives every result.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == SELECT_CITY_REQUEST)
            {
                City city = data.getParcelableExtra("city");
                mListAdapter.setCity(city);
                mListAdapter.notifyDataSetChanged();
            } else if (requestCode == SELECT_DOCTOR_NAME_REQUEST)
            {
                String name = data.getStringExtra("doctor-name");
                mListAdapter.setDoctorName(name);
                mListAdapter.notifyDataSetChanged();
                // Picking a doctor name submits at once; submitForm checks the city again before
                // launching.
                submitForm();
            } else if (requestCode == SELECT_INSURANCE_REQUEST)
            {
                InsurancePlanAndCarrier insurancePlan = data.getParcelableExtra("insurance");
                mListAdapter.setInsurancePlanAndCarrier(insurancePlan);
                mListAdapter.notifyDataSetChanged();
            } else if (requestCode == SELECT_SPECIALTIES_REQUEST)
            {
                // The unchecked list is stored as returned; a null extra would replace the current
                // specialties with null.
                ArrayList specialties = data.getParcelableArrayListExtra("specialties");
                mListAdapter.setSpecialties(specialties);
                mListAdapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only ever turns the error display on; clearing it is left to the adapter.
     */
    private boolean validateLocation()
    {
        boolean isLocationValid = true;

        if (mListAdapter.getCity() == null)
        {
            isLocationValid = false;
            mListAdapter.setDisplayLocationError(true);
            mListAdapter.notifyDataSetChanged();
        }

        return isLocationValid;
    }

    // Sets value of location.
    @Override
    public void onResume()
    {
        super.onResume();
        // Covers a fragment that is already visible when resumed; setUserVisibleHint covers one
        // that becomes visible after it has resumed.
        if (getUserVisibleHint())
        {
            prepopulateFilterLocation();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check keeps this from running before the fragment is resumed, since
        // prepopulateFilterLocation needs the activity.
        if (isVisibleToUser && isResumed())
        {
            prepopulateFilterLocation();
        }
    }

    private void prepopulateFilterLocation()
    {
        // The lookup is skipped once a city exists, so repeated resumes or visibility changes do
        // not restart it.
        if (mListAdapter.getCity() == null)
        {
            Activity activity = getActivity();
            int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionState == PackageManager.PERMISSION_GRANTED)
            {
                startLocationServices();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                ErrorDialogHelper.handleWarning(R.string.unknown_error_message, this.getString(R.string.physician_location_error), R.string.ok, activity);
                updateLocationViewsFromProfile();
            } else
            {
                // Requests through the fragment, so the answer comes back to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION_PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mGoogleApiClient != null)
        {
            // After a disconnect, the next prepopulate call reconnects the same client through
            // startLocationServices.
            mGoogleApiClient.disconnect();
        }
    }

    // Permission callback.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_LOCATION_PERMISSION_REQUEST:
                // An empty grantResults array, as from an interrupted request, is handled like a
                // denial and falls back to the profile postal code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startLocationServices();
                } else
                {
                    updateLocationViewsFromProfile();
                }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startLocationServices()
    {
        if (mGoogleApiClient == null)
        {
            // This fragment receives both the connection and the failure callbacks.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addOnConnectionFailedListener(this).addConnectionCallbacks(this).build();
        }

        mGoogleApiClient.connect();
    }

    /* GoogleApiClient Callbacks */
    @Override
    public void onConnectionSuspended(int i)
    {
        updateLocationViewsFromProfile();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        if (connectionResult.hasResolution())
        {
            // Start an Activity that tries to resolve the error
            try
            {
                // The resolution is started against the activity with the resolution request code;
                // if sending it fails, the exception is only logged.
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e)
            {
                // Log the error
                ExceptionHandler.saveException(e, null);
            }
        } else
        {
            // If no resolution is available, fall back to the profile's postal code.
            updateLocationViewsFromProfile();
        }
    }

    // Get location
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Permission is checked again because getLastLocation requires it; if it is not granted,
        // no location or fallback is applied.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED)
        {
            // The fused provider may have no cached fix, and returns null in that case.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null)
            {
                // We have a location we can use to get city, state, and zip so let's start the search.
                updatePostalCodeForLocation(location);
            } else
            {
                updateLocationViewsFromProfile();
            }
        }
    }

    /**
     * Resolves a free-text location, such as a zip code, to cities and takes the first match; a
     * missing or empty list leaves the current city as it is. The progress indicator is hidden on
     * every completion.
     */
    private void updateLocationForSearch(String locationString)
    {
        showProgress();
        GeoNameService nameService = GeoNameService.getSharedInstance();
        nameService.getCitiesMatchingInput(locationString, new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int i, ResponseResult responseResult)
            {
                if (responseResult != null && responseResult.parameters != null)
                {
                    ArrayList<City> cities = (ArrayList<City>) responseResult.parameters.get("cities");
                    if (cities != null && !cities.isEmpty())
                    {
                        City city = cities.get(0);
                        mListAdapter.setCity(city);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
                hideProgress();
            }
        });
    }

    /**
     * First step of the chain coordinates → zip → city. On success, hiding the progress indicator
     * is left to updateLocationForSearch; every other path hides it here.
     */
    private void updatePostalCodeForLocation(Location location)
    {
        showProgress();
        GeoNameService nameService = GeoNameService.getSharedInstance();
        nameService.getZipCodesMatchingCoordinates(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int i, ResponseResult responseResult)
            {
                if (responseResult != null && responseResult.parameters != null)
                {
                    String zipCodeString = (String) responseResult.parameters.get("zipCode");
                    if (zipCodeString != null)
                    {
                        updateLocationForSearch(zipCodeString);
                    } else
                    {
                        hideProgress();
                    }
                } else
                {
                    hideProgress();
                }
            }
        });
    }

    /**
     * Requires a loaded profile. An empty postal code does nothing, so the city stays null and the
     * error shows only on submit.
     */
    private void updateLocationViewsFromProfile()
    {
        Profile profile = ProfileManager.getInstance().profile;
        if (!TextUtils.isEmpty(profile.postalCode))
        {
            updateLocationForSearch(profile.postalCode);
        }
    }
}
