/*
 * Base fragment that records an analytics screen view each time a subclass starts. onCreate takes
 * the app tracker from MyApplication, so the host's application must be a MyApplication; onStart
 * then sets the subclass's getScreenName on it and sends a hit.
 */
package com.obbemex.passportphoto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.passportphoto.MyApplication;

public abstract class BaseFragment extends Fragment { 
	private Tracker t;
	/**
	 * When this is false, t stays null and onStart skips sending, so both checks must stay in
	 * step.
	 */
	private final boolean isAnalyticsOn = true;
    
	public abstract String getScreenName();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (isAnalyticsOn) {
    		t = ((MyApplication) getActivity().getApplication()).
    				getTracker(MyApplication.TrackerName.APP_TRACKER);
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	if (isAnalyticsOn) {
    		// The tracker is shared across the app, and the screen name set here also applies to
    		// hits sent after it.
    		t.setScreenName(getScreenName());
    		t.send(new HitBuilders.ScreenViewBuilder().build());
    	}
    }
}
