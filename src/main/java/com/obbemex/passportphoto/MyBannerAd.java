/*
 * Adds a banner ad view to the ad_container found under a screen's root view.
 */
package com.obbemex.passportphoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.obbemex.library.ads.AdsHelper;

/**
 * Banner ad for a screen: the screen's layout includes R.layout.admob_container inside root.
 */
public class MyBannerAd {
	private View mRoot;
	private Context mContext;

	public MyBannerAd(View root, Context context) {
		mRoot = root;
		mContext = context;
	}

	public void loadAd() {
		ViewGroup container = (ViewGroup) mRoot.findViewById(R.id.ad_container);
		try {
			// A missing container (null here) or a failing createAdView is only printed; the
			// screen then shows no ad.
			container.addView(AdsHelper.createAdView(mContext, AdSize.BANNER));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
