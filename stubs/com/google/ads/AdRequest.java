// Stand-in for the older Google AdMob SDK's AdRequest (com.google.ads): holds test device ids; nothing is sent.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final List<String> testDevices = new ArrayList<String>();

    public AdRequest addTestDevice(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }
}
