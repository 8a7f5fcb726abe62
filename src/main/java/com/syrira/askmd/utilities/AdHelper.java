/*
 * Builds Google Publisher ad views and ad requests for the app's ad placements.
 * createAdViewForAdType maps an AdType to a fixed ad size and an ad unit path and returns a
 * PublisherAdView that has not loaded anything yet. createRequestForId separately builds the
 * targeting extras and adds an optional location to form a PublisherAdRequest. The extras are the
 * coupler ID, the build environment, the app version and a sponsored-position flag.
 * AdShouldBeIgnored lets callers skip an ad whose URL is null or matches the collapse marker.
 */
package com.syrira.askmd.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.syrira.askmd.AskMDApplication;

public class AdHelper {

	/**
	 * Marker URL that AdShouldBeIgnored compares without regard to case; an ad that reports it is
	 * treated the same as one with a null URL.
	 */
	private static final String COLLAPSE_AD_STRING = "http://COLLAPSE";
	
	private static final int BANNER_WIDTH = 216;
	private static final int BANNER_HEIGHT = 108;
	
	public static final String APP_EVENT_TELEPHONE = "tel:";
	public static final String APP_EVENT_ASKMD_SCHEME = "askmd:";
	
	public static final String APP_LOADED_EVENT_NAME = "loaded";
	public static final String APP_URL_EVENT_NAME = "url";
	public static final String APP_URLOUTSIDEAPP_EVENT_NAME = "urloutsideapp";

	/**
	 * A 1x1 size, used only by the PHYSICIAN type.
	 */
	private static final int PHYSICIAN_WIDTH = 1;
	private static final int PHYSICIAN_HEIGHT = 1;

	private static final int PHYSICIAN_BANNER_WIDTH = 320;
	private static final int PHYSICIAN_BANNER_HEIGHT = 71;

	private static final int CONSULTATION_WIDTH = 320;
	private static final int CONSULTATION_HEIGHT = 71;
	
	/**
	 * PHYSICIAN and PHYSICIAN_BANNER share the find unit but differ in size. RESULT_DETAIL_BANNER
	 * uses the 320x71 physician banner size with its own unit. BANNER and any unlisted type fall
	 * through to the 216x108 default unit. Each view gets exactly one size.
	 */
	public static PublisherAdView createAdViewForAdType(AdType type, Context context) {

		AdSize adSize;
		String adUnitID;

		switch (type) {

			case PHYSICIAN_BANNER:
				adSize = new AdSize(PHYSICIAN_BANNER_WIDTH, PHYSICIAN_BANNER_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD/find";
				break;
				
			case PHYSICIAN:
				adSize = new AdSize(PHYSICIAN_WIDTH, PHYSICIAN_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD/find";
				break;

			case PREPARING_RESULTS_BANNER:
				adSize = new AdSize(BANNER_WIDTH, BANNER_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD/cri";
				break;

			case RESULT_DETAIL_BANNER:
				adSize = new AdSize(PHYSICIAN_BANNER_WIDTH, PHYSICIAN_BANNER_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD/ov";
				break;

			case HEALTH_TIP_BANNER:
				adSize = new AdSize(BANNER_WIDTH, BANNER_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD/ht";
				break;

			case CONSULTATION:
				adSize = new AdSize(CONSULTATION_WIDTH, CONSULTATION_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD";
				break;

			case BANNER:
			default:
				adSize = new AdSize(BANNER_WIDTH, BANNER_HEIGHT);
				adUnitID = "/AD_NETWORK_ID/AskMD";
				break;
		}
		
		PublisherAdView adView = new PublisherAdView(context);
		adView.setAdSizes(adSize);
		adView.setAdUnitId(adUnitID);
		
		return adView;
	}
	
	/**
	 * Shorthand for a non-dynamic request, so no pos key is added.
	 */
	public static PublisherAdRequest createRequestForId(String couplerID, Activity activity, Location currentLocation) {
		return createRequestForId(couplerID, activity, currentLocation, false);
	}
	
	/**
	 * Each targeting key is set only when its input exists. couplerID is set when non-null, env
	 * only for the three listed targets, version only when the package lookup succeeds, and pos
	 * only for dynamic ads.
	 */
	public static PublisherAdRequest createRequestForId(String couplerID, Activity activity, Location currentLocation, boolean dynamicAd) {
	  
		Bundle extras = new Bundle();
		
		if (couplerID != null) {
      extras.putString("couplerID", couplerID);
    }
		
		switch (AskMDApplication.target) {
		
			case STAGING:
				extras.putString("env", "stage");
				break;
				
			case PRODUCTION:
				extras.putString("env", "prod");
				break;
				
			case QA:
				extras.putString("env", "qa");
				break;
		
			default:
				break;
		}

	  try {
	    // Dots in the version name become underscores. If the package cannot be found, the version
	    // key is left out and the request is still built.
	    String currentVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName.replace(".", "_");
	    extras.putString("version", currentVersionName);
    } catch (PackageManager.NameNotFoundException e) {
    }
		
		if (dynamicAd) {
			extras.putString("pos", "pspon");
		}

    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    // The extras bundle is attached for the AdMobAdapter network, so it goes out with the built
    // request.
    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    if (currentLocation != null) {
      builder.setLocation(currentLocation);
    }
    
    return builder.build();
	}
	
	public static enum AdType {
		BANNER,
		CONSULTATION,
		PHYSICIAN,
		PHYSICIAN_BANNER,
		PREPARING_RESULTS_BANNER,
		RESULT_DETAIL_BANNER,
		HEALTH_TIP_BANNER
	}
	
	public static boolean AdShouldBeIgnored(String url) {
		
		return url == null || url.equalsIgnoreCase(COLLAPSE_AD_STRING);
	}
}
