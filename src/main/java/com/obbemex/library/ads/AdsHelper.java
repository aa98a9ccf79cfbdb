/*
 * Builds and loads AdMob banner and interstitial ads. Their unit ids and test device ids come from
 * string resources in the host app, looked up by name at runtime. Banner paths either create a new
 * AdView (createAdView, getAdView) or set up one the caller already has (initAds), and every path
 * ends in a loadAds overload. Each load first reads the test device list, so that resource must
 * exist too. A missing resource stops the call with an exception before any request is made.
 */
package com.obbemex.library.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {

    /**
     * These hold resource names, not ids. They are public and non-final, so callers can change
     * which resource names are read before any call.
     */
    public static String ADMOB_BANNER_ID = "admob_banner_unit_id";
    public static String ADMOB_INTERSTITIAL_ID = "admob_interstitial_unit_id";
    public static String ADMOB_TEST_DEVICE_IDS = "admob_test_device_id";

    public static AdView createAdView(Context context, AdSize adSize) throws Exception {

        final String adUnitId = getStringResourceByName(context, ADMOB_BANNER_ID);
        AdView adView = getAdView(context, adSize, adUnitId);
        loadAds(context, adView);
        return adView;
    }

    /**
     * The listener is set before loading, so it is already in place for the load's own callbacks.
     */
    public static AdView createAdView(Context context, AdSize adSize, AdListener listener)
            throws Exception {

        final String adUnitId = getStringResourceByName(context, ADMOB_BANNER_ID);
        AdView adView = getAdView(context, adSize, adUnitId);
        adView.setAdListener(listener);
        loadAds(context, adView);
        return adView;
    }

    public static AdView getAdView(Context context, AdSize adSize, String adUnitId)
            throws Exception {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        return adView;
    }

    public static void initAds(Context context, AdView mAdView) throws Exception {
        final String adUnitId = getStringResourceByName(context, ADMOB_BANNER_ID);
        initAds(context, mAdView, null);
    }

    public static void initAds(Context context, AdView mAdView, AdListener listener)
            throws Exception {
        final String adUnitId = getStringResourceByName(context, ADMOB_BANNER_ID);
        mAdView.setAdUnitId(adUnitId);
        if (listener != null) {
            mAdView.setAdListener(listener);
        }
        loadAds(context, mAdView);
    }

    /**
     * With closeFrame true, closing the interstitial finishes the activity; with false the
     * listener passed on is null.
     */
    public static void initAds(final Activity mContext, InterstitialAd mInterstitial,
                               boolean closeFrame) throws Exception {

        AdListener listener = closeFrame ? new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mContext.finish();
            }
        } : null;
        initAds(mContext, mInterstitial, listener);
    }

    public static void initAds(Activity context, InterstitialAd mInterstitial,
                               AdListener listener) throws Exception {

        final String adUnitId = getStringResourceByName(context, ADMOB_INTERSTITIAL_ID);
        mInterstitial.setAdUnitId(adUnitId);
        mInterstitial.setAdListener(listener);
        loadAds(context, mInterstitial);
    }

    /**
     * Each request carries every test device id from the resource, and the view starts its request
     * once loadAd is called.
     */
    public static void loadAds(Context context, AdView mAdView) throws Exception {
        final String deviceIdStr = getStringResourceByName(context, ADMOB_TEST_DEVICE_IDS);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        addTestDeviceId(adRequest, deviceIdStr);
        mAdView.loadAd(adRequest.build());
    }

    private static void loadAds(Activity mContext, InterstitialAd mInterstitial)
            throws Exception {
        final String deviceIdStr = getStringResourceByName(mContext, ADMOB_TEST_DEVICE_IDS);
        AdRequest.Builder interstitialAdRequest = new AdRequest.Builder();
        addTestDeviceId(interstitialAdRequest, deviceIdStr);
        mInterstitial.loadAd(interstitialAdRequest.build());
    }

    /**
     * Resolves a string resource by name in the app's own package. getIdentifier returns 0 when no
     * such resource exists, and that case becomes a NullPointerException naming the resource.
     */
    public static String getStringResourceByName(Context mContext, String aString)
            throws Exception {
        String packageName = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            throw new NullPointerException("Resource not found Exception " + aString);
        }
        return mContext.getString(resId);
    }

    // Device ids are a comma-separated list
    private static void addTestDeviceId(AdRequest.Builder adRequest, String deviceIdStr) {
        if (deviceIdStr != null) {
            // For example "ID1, ID2" splits into "ID1" and " ID2", and trimming then gives two
            // clean ids.
            String[] deviceIds = deviceIdStr.split(",");
            for (int i = 0; i < deviceIds.length; i++) {
                adRequest.addTestDevice(deviceIds[i].trim());
            }
        }
    }
}
