// Stand-in for the older Google AdMob SDK's InterstitialAd (com.google.ads): nothing is fetched or shown.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
