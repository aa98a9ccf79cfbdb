/*
 * Lists the images in the photo save folder in a sticky-header grid, newest first, so the user can
 * tick some or all of them and pass their paths to the host activity for printing. onCreateView
 * starts a MediaStore CursorLoader whose query keys on the last segment of the sp_key_photo_loc
 * setting. onLoadFinished rebuilds the path, date and item lists and a new MyPrintAdapter over
 * them. The menu toggles the selection and sends the selected paths to GalleryCallbacks. While
 * shown, the fragment swaps the action bar's icon and display options, and it restores them on
 * print and on destroy.
 */
package com.obbemex.passportphoto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obbemex.passportphoto.ImageItem;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.adapters.MyPrintAdapter;
import com.obbemex.passportphoto.util.FontUtils;
import com.obbemex.passportphoto.util.MemoryUtils;
import com.obbemex.passportphoto.util.PictureUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;

public class ShortcutPrintFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String EXTRA_TYPE = "com.obbemex.passport.extra_type";
	/**
	 * Bitmap cache from MemoryUtils, passed to each new adapter.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private GalleryFragment.GalleryCallbacks mGalleryCallbacks;
	private StickyGridHeadersGridView mGridView;
	/**
	 * Tracks the select-all toggle; onResume resets it to false.
	 */
	private boolean isAllSelected = false;
	private PictureUtils picUtil;
	private MyPrintAdapter mPrintAdapter;
	private ArrayList<String> mPathList;
	private ArrayList<Long> mDateTakenList;
	private MemoryUtils memUtil;
	private Menu mMenu;
	private ArrayList<ImageItem> mImageItems;
	/**
	 * The only id onCreateLoader answers; any other id gets a null loader.
	 */
	private static final int LOADER_ID = 1;
	private ArrayList<String> filesSelected;
	
	public static ShortcutPrintFragment newInstance(int type) {
		ShortcutPrintFragment mFragment = new ShortcutPrintFragment();
		
		// Create bundle argument
		Bundle mArgs = new Bundle();
		mArgs.putInt(EXTRA_TYPE, type);
		mFragment.setArguments(mArgs);
		
		return mFragment;
	}

	/**
	 * The host must be an AppCompatActivity, or this cast throws.
	 */
	private ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement GalleryCallbacks, or this cast throws ClassCastException when
		// the fragment attaches.
		mGalleryCallbacks = (GalleryFragment.GalleryCallbacks)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		isAllSelected = false;
		// 14 is SHOW_HOME | HOME_AS_UP | SHOW_TITLE (2 + 4 + 8), leaving out USE_LOGO so the icon
		// set here is shown. It is applied again on resume because the print action sets the bar
		// back to 15 before leaving.
		getSupportActionBar().setIcon(R.drawable.fake_icon);
		getSupportActionBar().setDisplayOptions(14);
		super.onResume();
	}

	@Override
	public void onDetach() {
		// Dropping the callback stops the fragment from holding the activity after it detaches.
		mGalleryCallbacks = null;
		super.onDetach();
	}
	
	@Override 
	public void onDestroy() {
		// Puts back the action bar the other screens expect: title flag cleared, then 15 = USE_LOGO
		// | SHOW_HOME | HOME_AS_UP | SHOW_TITLE (1 + 2 + 4 + 8), as each screen shows its title.
		getSupportActionBar().setTitle(R.string.app_name);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		getSupportActionBar().setDisplayOptions(15);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Without this the menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);
		getSupportActionBar().setIcon(R.drawable.fake_icon);
		getSupportActionBar().setDisplayOptions(14);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.shortcut_print_menu, menu);
		// Kept so the toggle can swap the icon of the menu's first item.
		mMenu = menu;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.shortcut_print_fragment, parent, false);
		picUtil = new PictureUtils(getActivity());
		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Light.ttf");
		ViewGroup root = (ViewGroup)v.findViewById(R.id.shortcut_print_layout);
		FontUtils.setFont(root, mFont);
		// Shift the content down by the actionbar height
		root.setPadding(0, picUtil.getActionBarHeight(), 0, 0);
		mImageItems = new ArrayList<ImageItem>();
		memUtil = new MemoryUtils(getActivity());
		mPathList = new ArrayList<String>();
		mDateTakenList = new ArrayList<Long>();
		filesSelected = new ArrayList<String>();
		mMemoryCache = memUtil.getMemoryCache();
		// The lists are created before the loader starts, since onLoadFinished clears and fills
		// them.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		mGridView = (StickyGridHeadersGridView) v.findViewById(R.id.shortcut_print_gridview);
		// Shown by the grid whenever the adapter has no items.
		mGridView.setEmptyView(v.findViewById(R.id.empty_grid_view_print));
		
		return v;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.toggle_checkbox_all:
			// Before the first load there is no grid to select from.
			if(mPrintAdapter == null) {
				return true;
			}
			// Sets every ImageItem and the adapter's own selection the same way, then notifies the
			// adapter so the checkboxes redraw.
			if(isAllSelected) {
				for(int i = 0; i < mImageItems.size(); i++) {
					mImageItems.get(i).setState(false);
				}
				isAllSelected = false;
				mMenu.getItem(0).setIcon(R.drawable.btn_check_off_holo_dark);
				mPrintAdapter.clearFilesSelected();
			} else {
				for(int i = 0; i < mImageItems.size(); i++) {
					mImageItems.get(i).setState(true);
				}
				isAllSelected = true;
				mMenu.getItem(0).setIcon(R.drawable.btn_check_on_holo_dark);
				mPrintAdapter.selectAllFiles();
			}
			mPrintAdapter.notifyDataSetChanged();
			return true;
		case R.id.print_photos:
			// Does nothing when no adapter exists or nothing is selected. Otherwise it restores
			// the bar as onDestroy does, then hands on the selected paths.
			if(mPrintAdapter != null && mPrintAdapter.getFilesSelected().size() > 0) {
				getSupportActionBar().setTitle(R.string.app_name);
				getSupportActionBar().setIcon(R.drawable.ic_launcher);
				getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
				getSupportActionBar().setDisplayOptions(15);
				mGalleryCallbacks.onPrintPhotosSelected(mPrintAdapter.getFilesSelected()
						.toArray(new String[filesSelected.size()]));
			}
			return true;
		default:  
			return super.onOptionsItemSelected(item);
		}
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if(id == LOADER_ID){
			// onLoadFinished reads columns by position, with DATA at 0 and DATE_TAKEN at 2, so
			// this order must stay.
			String[] projection = {
					MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media.ORIENTATION, 
					MediaStore.Images.Media.DATE_TAKEN
			};
			
		    // Only files from the photo directory
		    String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
		    
		    // Get photos store location from preferences
		    String photoPath = PreferenceManager.getDefaultSharedPreferences(getActivity())
		    		.getString("sp_key_photo_loc", "");
		    
		    // if photoPath is empty then use the default
		    // directory name
		    String dirName;
		    // The last path segment becomes the bucket name, so "/sdcard/Pics/Passport" matches
		    // bucket "Passport" in any location, and a path ending in "/" gives an empty name.
		    if(photoPath.equals("")){
		    	dirName = "PassportPhotos";
		    }else {
				// extract directory name
			    dirName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
		    }
		    
		    // Rows come back in ascending DATE_TAKEN order, which onLoadFinished walks from the
		    // end.
		    String[] whereVal = { dirName };
		    
		    // Query images in that directory, ordered by date taken
			loader = new CursorLoader(
					getActivity(), 
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					projection, 
					where,
					whereVal, 
					MediaStore.Images.Media.DATE_TAKEN);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Each load lists the folder anew. A null or empty cursor still builds an empty adapter, so
		// the grid's empty view shows.
		mPathList.clear();
		mDateTakenList.clear();
		mImageItems.clear();
		if(cursor != null && cursor.getCount() > 0) {
			// Walking from the last row backwards puts the newest photo first.
			cursor.moveToLast();
			for(int i = 0; i < cursor.getCount(); i++) {

				String fileLocation = cursor.getString(0);
				long dateTaken   = cursor.getLong(2);
				File imageFile = new File(fileLocation);
				
				// Rows whose file no longer exists are skipped, and all three lists are added to
				// together so their indexes stay aligned.
				if(imageFile.exists()) {
					mPathList.add(fileLocation);
					// Keeps at most the first 13 digits of the value: a 15-digit value loses its
					// last two digits. A value shorter than 13 digits makes substring throw, so it
					// is kept whole.
					String s = String.valueOf(dateTaken);
					String dt;
					try{
						dt = s.substring(0, 13);
					}catch(StringIndexOutOfBoundsException e){
						dt = String.valueOf(dateTaken);
					}
					dateTaken = Long.parseLong(dt);
					mDateTakenList.add(dateTaken);
					mImageItems.add(new ImageItem(fileLocation, dateTaken, false));
				}
				cursor.moveToPrevious();
			}
		}
		// A fresh adapter over the rebuilt lists replaces the old one, and its selection with it.
		mPrintAdapter = new MyPrintAdapter(getActivity(), mPathList, mDateTakenList, mMemoryCache, mImageItems);
		mGridView.setAdapter(mPrintAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gridView, View view, int pos, long id) {
			}
		});
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
