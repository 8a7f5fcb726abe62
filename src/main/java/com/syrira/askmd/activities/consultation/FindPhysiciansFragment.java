/*
 * Hosts a physician list fragment and a map fragment as children, switches between them, and fills
 * both with physicians near a city. The city comes from the current PhysicianFilter, which
 * PhysicianFilterActivity can replace. When the filter has no city, the device location is used.
 * The location permission is checked or requested, a GoogleApiClient connects, and its last
 * location is reverse geocoded to a zip code by GeoNameService. That zip is then looked up as a
 * city, and the first match becomes the filter's city. Failures fall back to the profile's postal
 * code. updatePhysicians then queries SyriraClient with the city's coordinates, the consultation
 * topic and the filter's specialties, and pushes one shared physician list to both children.
 */
package com.syrira.askmd.activities.consultation;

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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.activities.physicians.PhysicianFilterActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.services.geonames.GeoNameService;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

public class FindPhysiciansFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request code for PhysicianFilterActivity. Its result replaces mPhysicianFilter in
     * onActivityResult.
     */
    static final int UPDATE_FILTER_REQUEST = 1000;

    private FindPhysiciansListFragment mPhysiciansListFrag;
    private FindPhysiciansMapFragment mPhysiciansMapFrag;

    /**
     * Starts true because onCreateView hides the map. showMap and showList keep it in step with
     * the visible child.
     */
    private boolean isViewingListFrag = true;
    /**
     * Null until a city is found or a filter comes back from the filter activity. A non-null
     * filter with a city skips the location lookup entirely.
     */
    private PhysicianFilter mPhysicianFilter = null;
    /**
     * A single list instance is handed to both children and is cleared and refilled on each search
     * rather than replaced.
     */
    private List<Physician> mPhysicians = new ArrayList<>();
    /**
     * Built lazily on the first location start and reused afterwards. It is disconnected in
     * onPause and connected again by the next startLocationServices.
     */
    private GoogleApiClient mGoogleApiClient = null;

    private static final int REQUEST_LOCATION_PERMISSION_REQUEST = 9000;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9001;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.consultation_results_findphysicians_fragment, container, false);

        // New child fragments are created with every view. replace puts them into the containers,
        // swapping out whatever those containers held before.
        mPhysiciansListFrag = new FindPhysiciansListFragment();
        mPhysiciansMapFrag = new FindPhysiciansMapFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.physicians_container, mPhysiciansListFrag);
        transaction.replace(R.id.map_container, mPhysiciansMapFrag);
        // The map starts hidden, matching isViewingListFrag's initial true.
        transaction.hide(mPhysiciansMapFrag);
        transaction.commit();

        return view;
    }

    public void showMap()
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(mPhysiciansListFrag);
        transaction.show(mPhysiciansMapFrag);
        transaction.commit();
        isViewingListFrag = false;
    }

    public void showList()
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(mPhysiciansMapFrag);
        transaction.show(mPhysiciansListFrag);
        transaction.commit();
        isViewingListFrag = true;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Only a fragment the user can see starts a search on resume. A page that becomes visible
        // later is handled in setUserVisibleHint.
        if (getUserVisibleHint())
        {
            prepopulatePhysicians();
        }
    }


    /**
     * When the fragment becomes visible while already resumed, onResume() is not called again,
     * so the physicians are prepopulated here.
     */
    @Override
    public void setUserVisibleHint(boolean toShow)
    {
        super.setUserVisibleHint(toShow);

        if (toShow && isResumed())
        {
            prepopulatePhysicians();
        }
    }


    /**
     * Searches with the current filter's city, or determines the city from the user's location first.
     */
    private void prepopulatePhysicians()
    {
        if (mPhysicianFilter != null && mPhysicianFilter.getCity() != null)
        {
            // A city is already set in the filter, search with it.
            updatePhysicians();
        }
        else
        {
            // No city yet: determine it from the device location, asking for the permission if needed.
            final Activity activity = getActivity();

            int locationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED)
            {
                startLocationServices();
            }
            else
            {
                // When a rationale should be shown, a warning appears and the profile postal code
                // is used instead. No permission request is made on this pass.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    ErrorDialogHelper.handleWarning(R.string.unknown_error_message, getString(R.string.physician_location_error), R.string.ok, activity);
                    updateLocationViewsFromProfile();
                }
                else
                {
                    // The fragment's own requestPermissions routes the answer to
                    // onRequestPermissionsResult below with this request code.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION_REQUEST);
                }
            }
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Null when location services were never started, for example when the filter already had
        // a city.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            // Received result for location request.
            case REQUEST_LOCATION_PERMISSION_REQUEST:
                // An empty result array, as when the request is interrupted, counts as a denial
                // and falls back to the profile postal code.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    startLocationServices();
                }
                else
                {
                    updateLocationViewsFromProfile();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void startLocationServices()
    {
        if (mGoogleApiClient == null)
        {
            // This fragment is registered for both callbacks, so the outcome arrives in
            // onConnected, onConnectionSuspended or onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addOnConnectionFailedListener(this)
                    .addConnectionCallbacks(this)
                    .build();
        }

        // connect is called on every start, including reuse of a client that onPause disconnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // A suspended connection falls back to the profile postal code instead of waiting for a
        // reconnect.
        updateLocationViewsFromProfile();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        if (connectionResult.hasResolution())
        {
            try
            {
                // Start an Activity that tries to resolve the error.
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e)
            {
                // Report this to HockeyApp.
                ExceptionHandler.saveException(e, null);
            }
        }
        else
        {
            // Without a resolution, the profile postal code is used instead.
            updateLocationViewsFromProfile();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Retrieve the location and reverse geocode it.
        int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Checked again because getLastLocation requires the permission. When it is not granted,
        // no search starts from this callback.
        if (locationPermission == PackageManager.PERMISSION_GRANTED)
        {
            // Returns the fused provider's last known location, which can be null, for example
            // when no fix has been obtained yet.
            Location userLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (userLocation != null)
            {
                updatePostalCodeForLocation(userLocation);
            }
            else
            {
                // If we can't find the user's current location, use what we have saved in their profile
                updateLocationViewsFromProfile();
            }
        }
    }

    private void updatePostalCodeForLocation(Location mCurrentLocation)
    {
        // On the zip-code path, this progress is hidden by updateLocationForSearch's callback. On
        // the other path, it is hidden below.
        showProgress();

        // Reverse geocode the location using the Geo Names service.
        GeoNameService.getSharedInstance().getZipCodesMatchingCoordinates(String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
            {
                // The service status is not checked. Any result carrying parameters is parsed.
                if ((resultValue != null) && (resultValue.parameters != null))
                {
                    // Parse the zip code that came back in the result value.
                    String zipCode = (String)resultValue.parameters.get("zipCode");
                    if (zipCode != null)
                    {
                        // Use the zip code to find a city.
                        updateLocationForSearch(zipCode);
                        // Returns without hiding progress or searching, because
                        // updateLocationForSearch does both when its own lookup completes.
                        return;
                    }
                }

                // Without a zip code, the search runs with the existing filter. If that filter has
                // no city, updatePhysicians shows an empty list.
                hideProgress();
                updatePhysicians();
            }
        });
    }

    private void updateLocationForSearch(String input)
    {
        showProgress();

        // Look up the cities matching the input using the Geo Names service.
        GeoNameService.getSharedInstance().getCitiesMatchingInput(input, new ServiceClientCompletion<ResponseResult>()
        {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
            {
                if ((resultValue != null) && (resultValue.parameters != null))
                {
                    // Parse the list of cities in the result value
                    ArrayList<City> cities = (ArrayList<City>)resultValue.parameters.get("cities");
                    if ((cities != null) && (!cities.isEmpty()))
                    {
                        if (mPhysicianFilter == null)
                        {
                            // The first matching city is used. Name, insurance and specialties
                            // stay null.
                            mPhysicianFilter = new PhysicianFilter(cities.get(0), null, null, null);
                        }
                        else
                        {
                            // Replace the city but keep the rest of the existing filter.
                            mPhysicianFilter = new PhysicianFilter(cities.get(0), mPhysicianFilter.getPhysicianName(), mPhysicianFilter.getInsurancePlanAndCarrier(), mPhysicianFilter.getSpecialties());
                        }
                    }
                }

                // Runs whether or not a city was found. If no city was found and there was no
                // earlier filter, the search shows empty results.
                hideProgress();
                updatePhysicians();
            }
        });
    }

    private void updateLocationViewsFromProfile()
    {
        Profile profile = ProfileManager.getInstance().profile;
        // With a null or empty postal code, nothing further happens, so neither child is updated
        // on this path.
        if (!TextUtils.isEmpty(profile.postalCode))
        {
            updateLocationForSearch(profile.postalCode);
        }
    }


    /**
     * Search for physicians using the filter city's latitude and longitude
     */
    private void updatePhysicians()
    {
        if (mPhysicianFilter != null && mPhysicianFilter.getCity() != null)
        {
            // The consultation's topic id is sent when a consultation exists, otherwise null. The
            // sponsors argument is always null.
            Consultation consultation = ConsultationManager.consultManagerInstance.consultation;

            SyriraClient.getSharedInstance().getPhysiciansWithLongitudeLatitudeTopicIDSponsorsAndSpecialties(mPhysicianFilter.getCity().getLongitude(),
                    mPhysicianFilter.getCity().getLatitude(), consultation != null ? consultation.topic.topicId : null, null,
                    mPhysicianFilter.getSpecialties(), new ServiceClientCompletion<ResponseResult>()
                    {
                        @Override
                        public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                        {
                            // Cleared before the status check, so a failed search leaves both
                            // children showing an empty list.
                            mPhysicians.clear();
                            if (serviceResultStatus == ServiceResultStatus.SUCCESS)
                            {
                                // The physicians are the first list among the result parameters.
                                for (Object value : resultValue.parameters.values())
                                {
                                    // Takes the first ArrayList met while iterating the parameter
                                    // values and ignores any later ones.
                                    if (value instanceof ArrayList)
                                    {
                                        mPhysicians.addAll((ArrayList<Physician>)value);
                                        break;
                                    }
                                }
                            }

                            // The activity can be null if the fragment was detached before the
                            // callback ran. Otherwise its options menu is rebuilt after the
                            // results change.
                            FragmentActivity activity = getActivity();
                            if (activity != null)
                            {
                                activity.supportInvalidateOptionsMenu();
                            }

                            // Both children receive the same list instance.
                            mPhysiciansListFrag.updateFilterAndPhysicians(mPhysicianFilter, mPhysicians);
                            mPhysiciansMapFrag.updatePhysicians(mPhysicians);
                        }
                    });
        }
        else
        {
            // With no city, no request is made. Both children get the cleared list right away, and
            // the menu is rebuilt as in the callback.
            mPhysicians.clear();
            mPhysiciansListFrag.updateFilterAndPhysicians(mPhysicianFilter, mPhysicians);
            mPhysiciansMapFrag.updatePhysicians(mPhysicians);
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }


    public void startActivityToUpdateFilter()
    {
        Intent intent = new Intent(getActivity(), PhysicianFilterActivity.class);

        if (mPhysicianFilter != null)
        {
            // The filter is passed only when one exists.
            intent.putExtra("PHYSICIAN_FILTER", mPhysicianFilter);
        }

        startActivityForResult(intent, UPDATE_FILTER_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == UPDATE_FILTER_REQUEST && resultCode == Activity.RESULT_OK)
        {
            // Only the filter is replaced here. The search reruns when onResume calls
            // prepopulatePhysicians on return, which takes the city branch if the new filter has
            // one.
            mPhysicianFilter = (PhysicianFilter)data.getParcelableExtra("PHYSICIAN_FILTER");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns true if there are results to display, false otherwise
     */
    public boolean hasResults()
    {
        // Reflects the latest search. It is false before any search and after a failed one or one
        // with no city.
        return !mPhysicians.isEmpty();
    }


    public boolean isViewingListFrag()
    {
        return isViewingListFrag;
    }
}
