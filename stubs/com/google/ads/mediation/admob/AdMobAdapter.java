// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads), which can't be had here.
package com.google.ads.mediation.admob;

/**
 * Only named to key an ad request's network extras.
 */
public final class AdMobAdapter {
}
