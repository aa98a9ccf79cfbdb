/*
 * Shows the photo guidelines screen: onCreateView inflates the layout, pads it down by the action
 * bar height and loads a banner ad, and onResume sets the action bar title. The PictureUtils made
 * in onCreate supplies the padding height, so onCreate must run before onCreateView.
 */
package com.obbemex.passportphoto.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.PictureUtils;

public class GuidelinesFragment extends BaseFragment {

	private static final String EXTRA_TYPE = "com.obbemex.passport.extra_type";
	private PictureUtils picUtil;

	/**
	 * Stores the type argument in the fragment's arguments under EXTRA_TYPE.
	 */
	public static GuidelinesFragment newInstance(int type) {
		GuidelinesFragment mFragment = new GuidelinesFragment();
		Bundle mArgs = new Bundle();
		mArgs.putInt(EXTRA_TYPE, type);
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getActivity().getResources().getString(R.string.guidelines_fragment_title));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picUtil = new PictureUtils(getActivity());
	}

	@Override
	public String getScreenName() {
		return GuidelinesFragment.class.getName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.guidelines_fragment, parent, false);
		LinearLayout guidelinesRootView = (LinearLayout) v.findViewById(R.id.guidelines_root);
		// The top padding keeps the content below the action bar.
		guidelinesRootView.setPadding(0, picUtil.getActionBarHeight(), 0, 0);

		// Load Ad
		MyBannerAd ad = new MyBannerAd(v, getActivity().getApplicationContext());
		ad.loadAd();

		return v;
	}
}
