// Stand-in for the older Google AdMob SDK's AdRequest (com.google.ads): nothing is sent.
package com.google.ads;

public class AdRequest {

    public AdRequest addTestDevice(String deviceId) {
        return this;
    }
}
