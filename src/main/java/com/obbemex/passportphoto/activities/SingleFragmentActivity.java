package com.obbemex.passportphoto.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewConfiguration;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.obbemex.library.apprater.AppRaterManager;
import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.R;

import java.lang.reflect.Field;

import com.obbemex.library.ads.activities.ExitActivity;

/**
 * Base activity that hosts the fragment from createFragment in R.id.fragmentContainer, prompts for
 * a rating and loads an interstitial ad. It is its own ad listener.
 */
public abstract class SingleFragmentActivity extends ExitActivity implements AdListener {
	public InterstitialAd interstitial;
	public boolean isDualPane = false;
	
	/**
	 * Status raters manager callback methods
	 */
	private AppRaterManager.Callbacks mCallBacks = new AppRaterManager.Callbacks()
	{
		@Override
		public void isDeadLine() {
			// Called when the rating threshold is reached, with this activity as the dialog's
			// host.
			AppRaterManager.showAppRaterDialog(SingleFragmentActivity.this);
		}
	};

    /**
     * An overriding layout must still contain R.id.fragmentContainer, or the fragment transaction
     * below fails.
     */
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    public abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
    	
		// On Gingerbread and older the content view is only set from this timer.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			@SuppressWarnings("unused")
			CountDownTimer timer = new CountDownTimer(1000, 1000) { // finishes in 1s. 1s tick
				@Override
				public void onTick(long millisUntilFinished) {
					// Do noting
				}

				@Override
				public void onFinish() {
					setContentView(getLayoutResId());
				}
			};

		} else {
			setContentView(getLayoutResId());
		}

		// Force the overflow menu button to be shown even on devices with a hardware menu key.
		try {
	    	ViewConfiguration config = ViewConfiguration.get(this);
	        // Reflection on a private framework field. If the field is absent, getDeclaredField
	        // throws and the catch leaves the menu behaviour unchanged; it never returns null.
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
		} catch (Exception e) {
			// Do nothing.
		}

		// Only on a fresh start. After recreation the FragmentManager restores the fragment
		// itself, and replacing here would discard the restored state.
		if (saveInstanceState == null) {
	    	FragmentManager mFragmentManager = getSupportFragmentManager();
	    	FragmentTransaction mFragmentTrans = mFragmentManager.beginTransaction();
	    	mFragmentTrans.replace(R.id.fragmentContainer, createFragment());
	    	mFragmentTrans.commit();
	    }
		// Check if the app is opened a specific number of times, to ask for rate app.
        AppRaterManager.appLaunched(this, AppRaterManager.TYPE.DIALOG_FRAGMENT,
                Constants.LAUNCHES_UNTIL_PROMPT, Constants.DAYS_UNTIL_PROMPT, mCallBacks);

        // Create the interstitial ad.
        interstitial = new InterstitialAd(this, getString(R.string.admob_interstitial_id));
        
        // Create ad request.
    	AdRequest adRequest = new AdRequest().addTestDevice(getString(R.string.admob_test_device_id));
  
    	// Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(this);
	}
}
