package com.obbemex.passportphoto.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.adapters.MySelectionAdapter;
import com.obbemex.passportphoto.util.MemoryUtils;
import com.obbemex.passportphoto.util.PictureUtils;

/**
 * A grid of the photos just taken; a tap hands that photo to the host for editing.
 */
public class SelectionFragment extends BaseFragment {

	private String[] mPaths;
	private SelectionCallbacks mCallbacks;

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface SelectionCallbacks {
		void onItemSelected(String path, int orientation);
	}

	public static SelectionFragment newInstance(String[] paths) {
		SelectionFragment mFragment = new SelectionFragment();
		Bundle mArgs = new Bundle();
		mArgs.putStringArray(Constants.EXTRA_STRING_ARRAY, paths);
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	@Override
	public String getScreenName() {
		return SelectionFragment.class.getName();
	}

	@Override
	public void onResume() {
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getActivity().getResources().getString(R.string.selection_fragment_title));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.selection_fragment, parent, false);
		mPaths = getArguments().getStringArray(Constants.EXTRA_STRING_ARRAY);

		// Top padding equals the action bar height, so the grid starts below the bar.
		v.setPadding(0, new PictureUtils(getActivity()).getActionBarHeight(), 0, 0);

		MyBannerAd ad = new MyBannerAd(v, getActivity().getApplicationContext());
		ad.loadAd();

		LruCache<String, Bitmap> memoryCache = new MemoryUtils(getActivity()).getMemoryCache();
		GridView gridView = (GridView) v.findViewById(R.id.selection_gridview);
		gridView.setAdapter(new MySelectionAdapter(getActivity(), mPaths, memoryCache));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridView, View view, int pos, long id) {
				// The photos were just saved upright, so they need no turn.
				mCallbacks.onItemSelected(mPaths[pos], 0);
			}
		});
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement SelectionCallbacks, or this cast throws.
		mCallbacks = (SelectionCallbacks) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		mCallbacks = null;
		super.onDetach();
	}
}
