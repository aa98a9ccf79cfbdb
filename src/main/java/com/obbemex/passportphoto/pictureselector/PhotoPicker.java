/*
 * Hosts the image picker: an action-bar spinner lists the image albums from AlbumsProvider, and an
 * ExtGalleryFragment placed in a FrameLayout built in code shows the chosen album. Choosing a
 * spinner entry calls setAlbum on the fragment unless it already shows that bucket. The spinner
 * position is saved and restored across recreation, and an existing fragment is found by container
 * id and reused rather than added again. The fragment itself returns the picked image.
 */
package com.obbemex.passportphoto.pictureselector;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbemex.passportphoto.R;

public class PhotoPicker extends AppCompatActivity {
	/**
	 * Id given to the root FrameLayout so that fragments can be added to it and found in it by id.
	 */
	private final static int CONTENT_VIEW_ID = 11111128;
	private ExtGalleryFragment galleryFragment;
	private FragmentManager fm;
	private ActionBar actionbar;
	private Spinner spinner;
	private long folderId;
	private AlbumsProvider provider;
	private AlbumsProvider.BucketEntry[] albums;
	private int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout  frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		// The spinner lives in a custom action bar view, so the default home icon and title are
		// switched off.
		View v = getLayoutInflater().inflate(R.layout.spinner_custom_view, null);
		spinner = (Spinner) v.findViewById(R.id.spinner);
		actionbar.setCustomView(v);
		fm = getSupportFragmentManager();
		provider = new AlbumsProvider("image");
		// Must run before the saved position is restored, since setSelection needs the adapter
		// this sets.
		setActionBarList();
		getIntentValues();

		if(savedInstanceState != null) {
			selected = savedInstanceState.getInt("position");
			spinner.setSelection(selected);
		}

		Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);

		// A fragment is added only on first start; after recreation the FragmentManager has
		// already restored one into the container.
		if (f == null) {
			// Created without a bucket; its album is set when the spinner reports a selection.
			galleryFragment = new ExtGalleryFragment();
			fm.beginTransaction().add(CONTENT_VIEW_ID, galleryFragment).commit();
		} else {
			galleryFragment = (ExtGalleryFragment)f; 
		}

	}

	private void getIntentValues() {
	}

	public void markAsDirty() {
		setResult(RESULT_OK); 
	}

	private AdapterView.OnItemSelectedListener mOnitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			long bucketId = albums[position].bucketId;
			String bucketName = albums[position].bucketName;

			Fragment f = PhotoPicker.this.fm.findFragmentById(CONTENT_VIEW_ID);

			// If the container's fragment already shows this bucket, nothing reloads; if the
			// container is still empty, for example before the add transaction has run, the field
			// set in onCreate is updated directly.
			if(f != null) {
				if(!((ExtGalleryFragment)f).isMatch(bucketId)) 
					PhotoPicker.this.galleryFragment.setAlbum((int)bucketId, bucketName);
			} else {
				PhotoPicker.this.galleryFragment.setAlbum((int)bucketId, bucketName);
			}
			PhotoPicker.this.selected = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", selected);
	}

	public long getDefaultFolderId() {
		return folderId;
	}

	private void setActionBarList() {

		// A null result means no albums; the spinner then gets no adapter or listener, and only a
		// toast is shown.
		albums = provider.getAlbumsPreHoneyComb(this);

		if (albums == null) {
			Toast.makeText(this, getString(R.string.err_albums_not_found), Toast.LENGTH_LONG).show();
		} else {
			// Spinner entries are the bucket names in the same order as albums, so a spinner
			// position indexes albums directly.
			String[] albumName = new String[albums.length];
			int i = 0;

			for(AlbumsProvider.BucketEntry e: albums) 
				albumName[i++] = e.bucketName;

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.album_spinner_row, 
					android.R.id.text1, albumName);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(mOnitemSelectedListener);
		}
	}

	/**
	 * Spinner adapter over bucket entries that shows bucketName in both the closed and the
	 * dropdown view and uses bucketId as the item id.
	 */
	class MyAlbumAdapter extends  BaseAdapter {
		private AlbumsProvider.BucketEntry[] entry;

		public MyAlbumAdapter(AlbumsProvider.BucketEntry[] entry) {
			this.entry = entry;
		}

		@Override
		public int getCount() {
			return entry.length;
		}

		@Override
		public AlbumsProvider.BucketEntry getItem(int position) {
			return entry[position];
		}

		@Override
		public long getItemId(int position) {
			return entry[position].bucketId;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) 
				convertView = getLayoutInflater().inflate(R.layout.simple_spinner_dropdown_item, null);

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(entry[position].bucketName);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) 
				convertView = getLayoutInflater().inflate(R.layout.simple_spinner_dropdown_item, null);

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(entry[position].bucketName);
			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the picker, and the event is still passed on to the superclass.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
