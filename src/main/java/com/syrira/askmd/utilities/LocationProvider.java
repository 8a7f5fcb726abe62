/*
 * Keeps one static provider that fetches a single location fix through Google Play services and
 * caches it in static fields. initialize disposes any earlier instance, records whether location
 * services are on, and builds a new provider. The provider connects a GoogleApiClient only if fine
 * location permission is already held; otherwise it starts a permission request and stays idle. On
 * connection it uses the cached last location, requests updates, or reports that services are
 * disabled. The first fix is stored with a timestamp, the listener is told, and the client is
 * disconnected.
 */
package com.syrira.askmd.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syrira.askmd.R;

import java.util.Date;

import net.hockeyapp.android.ExceptionHandler;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private GoogleApiClient googleApiClient = null;
    /**
     * Request code for startResolutionForResult; the result goes back to the Activity under this
     * code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static LocationProvider mInstance = null;
    private Activity mContext = null;
    private LocationAvailableListener listener;
    /**
     * Static and set by each initialize; it stays true until a check finds services on.
     */
    private static boolean locationServicesAreDisabled = true;
    private static Location mLastLocation = null;
    /**
     * Starts at the epoch, so isInitialized reports false until a fix is stored.
     */
    private static Date mLastLocationTimestamp = new Date(0);
    
    // Number of minutes a last known location is considered current
    private static final int LOCATION_UPDATE_INTERVAL = 5;
    
    /**
     * Without permission already granted, mContext and googleApiClient stay null and only a
     * permission request is started.
     */
    private LocationProvider(Activity context)
    {
        if ( PermissionHelper.getPermissionIfNeeded(context, Manifest.permission.ACCESS_FINE_LOCATION, PermissionHelper.permissionCallbackId.REQUEST_LOCATION, StringHelper.getStringResource(R.string.location_permission_rationale)) )
        {
        	mContext = context;
	        googleApiClient = new GoogleApiClient.Builder(mContext)
		        .addApi(LocationServices.API)
		        .addOnConnectionFailedListener(this)
		        .addConnectionCallbacks(this)
		        .build();
	        googleApiClient.connect();
        }
    }

    @Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // Only failures that have a resolution start one; the rest are ignored.
        if (connectionResult.hasResolution())
        {
            try
            {
                connectionResult.startResolutionForResult(mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e)
            {
                ExceptionHandler.saveException(e, null);
            }
        }
    }

    @Override
	public void onConnected(Bundle dataBundle) {

		// Below API 23 permissions are granted at install, so only newer versions need the runtime
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			Location mLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

			if (mLocation != null)
			{
				onLocationChanged(mLocation);
			}
			else if (locationServicesAreDisabled)
			{
				// With no cached fix and services off, the listener is told and the client is
				// dropped.
				if (listener != null) listener.onLocationServicesDisable();
				dispose();
			}
			else
			{
				// Services are on but there is no cached fix, so updates are requested; the first
				// one arrives through onLocationChanged.
				startLocationUpdates();
			}
		}
    }
    
    protected void startLocationUpdates()
    {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Asks for an update every second and accepts them as often as every 100 ms; only the
        // first is used, because onLocationChanged disposes the client.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(100);
        if ( (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
        	LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        }
    }

    @Override
	public void onConnectionSuspended(int i)
    {
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
    	setLocation(location);
    	if (listener != null) listener.onLocationAvailable();
    	// One fix per provider: the client is torn down after the first location.
    	dispose();
    }
    
    public void dispose()
    {
    	// After the first call googleApiClient is null, so later calls do nothing. Updates are
    	// removed only while the client is connected, before it disconnects.
    	if ( googleApiClient != null )
    	{
	    	if ( googleApiClient.isConnected() )
	    		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
	        googleApiClient.disconnect();
	        googleApiClient = null;
    	}
    }
    
    public static void initialize(Activity context, LocationAvailableListener listener)
    {
    	LocationProvider.initialize(context);
    	// Construction can throw and leave mInstance null, hence the check.
    	if (mInstance != null)
        	mInstance.listener = listener;
    }
    
    public static void initialize(Activity context)
    {
        // Read before the provider is built, so onConnected sees the current setting.
        locationServicesAreDisabled = !isLocationEnabled(context);

    	try
    	{
	        if ( mInstance != null )
	        {
	        	mInstance.dispose();
	        	mInstance = null;
	        }
	        
	        mInstance = new LocationProvider(context);
    	}
    	catch (Exception e)
    	{
    		// Any failure while building leaves no instance, so isInitialized returns false.
    		mInstance = null;
    	}
    }
	
	public static boolean isInitialized()
	{
		// Needs both an instance and a fix stored less than five minutes ago.
		return (mInstance != null) && (minutesDiff(mLastLocationTimestamp, new Date()) < LOCATION_UPDATE_INTERVAL);
	}
	
    public static Location getLastLocation()
    {
    	return mLastLocation;
    }
    
	private static void setLocation(Location location) 
	{
		if (location != null)
		{
			mLastLocation = location;
			mLastLocationTimestamp = new Date();
		}
	}
	
	/**
	 * Compares whole minutes since the epoch, so it counts the minute boundaries crossed: 10:00:59
	 * to 10:01:00 gives 1. A null date gives 0.
	 */
	private static int minutesDiff(Date earlierDate, Date laterDate)
    {
        if (earlierDate == null || laterDate == null) 
        	return 0;
        else
        	return (int)((laterDate.getTime()/60000) - (earlierDate.getTime()/60000));
    }

	/**
	 * method for determining if locaiton services
	 * are disabled or not
	 * @param context the activity context
	 * @return boolean
     */
	public static boolean isLocationEnabled(Context context)
	{
		boolean locationEnabled;

		// From KitKat on, any LOCATION_MODE other than off counts as enabled. A missing setting
		// leaves mode 0, which equals LOCATION_MODE_OFF, so services count as off. Older versions
		// check whether any provider is listed as allowed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			//Accommodate location provider changes in KIKTAT 4.4
			int locationMode = 0;
			try
			{
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();
			}

			locationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;

		}
		else
		{
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			locationEnabled = !TextUtils.isEmpty(locationProviders);
		}

		return locationEnabled;
	}
}
