// Stand-in for the older Google AdMob SDK's InterstitialAd (com.google.ads): keeps its request and listener; nothing is fetched or shown.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {
    private final String adUnitId;
    private AdRequest lastRequest;
    private AdListener adListener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
