/*
 * Splash screen whose only behaviour of its own is naming MainActivity as the activity its base
 * class starts.
 */
package com.obbemex.passportphoto.activities;

import com.obbemex.houseads2.activities.ISplashScreenActivity;

public class SplashScreenActivity extends ISplashScreenActivity {

	@Override
	public Class getActivityToStart() {
		return MainActivity.class;
	}

}
