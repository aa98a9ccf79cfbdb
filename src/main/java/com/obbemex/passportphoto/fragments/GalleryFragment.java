/*
 * Shows a grid of the photos in one MediaStore image bucket, grouped under date headers, and lets
 * the user share, print or delete them. A CursorLoader started in onCreateView queries the bucket,
 * and onLoadFinished fills the path, date and item lists, builds the header labels and hands them
 * to a new adapter. These lists run in parallel, so each position means the same photo in all of
 * them, and every delete removes that position from each list. Selection runs through a modal
 * multi-choice action bar on Honeycomb and later, and through a context menu on older devices.
 */
package com.obbemex.passportphoto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obbemex.library.apprater.Store;
import com.obbemex.passportphoto.ImageItem;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.adapters.MyGalleryAdapter;
import com.obbemex.passportphoto.util.FontUtils;
import com.obbemex.passportphoto.util.JavaUtils;
import com.obbemex.passportphoto.util.MemoryUtils;
import com.obbemex.passportphoto.util.PictureUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GalleryFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The host activity must implement this; print requests and the showing and hiding of the
	 * contextual bar are passed to it.
	 */
	public interface GalleryCallbacks {
		public void onPrintPhotosSelected(String[] filePaths);

		public void onContextualActionBarShown();

		public void onContextualActionBarHidden();
	}

	private static final String EXTRA_TYPE = "com.obbemex.passport.extra_type";
	private static final int LOADER_ID = 1;
	/**
	 * mPathList, mDateTakenList, mDateTaken and mImageItems share positions, newest photo first;
	 * filesSelected holds paths taken from mPathList.
	 */
	private ArrayList<String> mPathList;
	private ArrayList<String> filesSelected;
	private ArrayList<Long> mDateTakenList;
	private Calendar currentCal;
	private StickyGridHeadersGridView mGridView;
	private MyGalleryAdapter mGalleryAdapter;
	private LruCache<String, Bitmap> mMemoryCache;
	private ArrayList<ImageItem> mImageItems;
	private SelectionFragment.SelectionCallbacks mCallbacks;
	private GalleryCallbacks mGalleryCallbacks;

	private ArrayList<String> mDateTaken;
	private ArrayList<String> uniqueHeaderList;
	private MemoryUtils memUtil;
	private ViewGroup rootView;
	private PictureUtils picUtil;

	public static GalleryFragment newInstance(int type) {
		GalleryFragment mFragment = new GalleryFragment();
		Bundle mArgs = new Bundle();
		mArgs.putInt(EXTRA_TYPE, type);
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	/**
	 * The casts throw ClassCastException unless the activity implements both SelectionCallbacks
	 * and GalleryCallbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		mCallbacks = (SelectionFragment.SelectionCallbacks) activity;
		mGalleryCallbacks = (GalleryCallbacks) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getActivity().getResources().getString(R.string.gallery_fragment_title));
	}

	@Override
	public void onDetach() {
		mCallbacks = null;
		mGalleryCallbacks = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picUtil = new PictureUtils(getActivity());
	}
	
	@Override
	public String getScreenName() {
		return GalleryFragment.class.getName();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.gallery_fragment, parent, false);

		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/RobotoCondensed-Light.ttf");
		rootView = (ViewGroup) v.findViewById(R.id.gallery_layout);
		FontUtils.setFont(rootView, mFont);
		// The top padding keeps the grid below the action bar; the contextual bar handlers below
		// remove and restore it.
		rootView.setPadding(0, picUtil.getActionBarHeight(), 0, 0);
		
		// Load Ad
		MyBannerAd ad = new MyBannerAd(v, getActivity().getApplicationContext());
		ad.loadAd();

		mImageItems = new ArrayList<ImageItem>();
		memUtil = new MemoryUtils(getActivity());
		mPathList = new ArrayList<String>();
		mDateTakenList = new ArrayList<Long>();
		filesSelected = new ArrayList<String>();
		mMemoryCache = memUtil.getMemoryCache();
		// The loader's results reach onLoadFinished, which creates the adapter, so the grid has no
		// adapter until the first load completes.
		getLoaderManager().initLoader(LOADER_ID, null, this);

		mGridView = (StickyGridHeadersGridView) v
				.findViewById(R.id.gallery_gridview);

		mGridView.setEmptyView(v.findViewById(R.id.empty_grid_view));
		// The grid keeps no saved state: the contextual bar closes after the screen is left (while
		// the action bar is hidden), and would otherwise come back, empty, over the gallery.
		mGridView.setSaveEnabled(false);

		// Only Honeycomb and later get multi-select; older versions fall back to a per-item
		// context menu with the same three actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

			mGridView
					.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
						// Counts checked items for the bar title; it is reset whenever the bar
						// closes.
						private int numSelected = 0;

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							boolean handled = false;

							switch (item.getItemId()) {
							case R.id.share_photo:
								shareSelectedItems(filesSelected);
								mode.finish();
								handled = true;
								break;
							case R.id.print_photo:
								mGalleryCallbacks
										.onPrintPhotosSelected(filesSelected
												.toArray(new String[filesSelected
														.size()]));
								mode.finish();
								handled = true;
								break;
							// Delete updates the lists in place and then redraws the grid;
							// finishing the mode clears the remaining selection state.
							case R.id.delete_photo:

								if (!filesSelected.isEmpty())
									deleteSelectedItems(filesSelected);

								mGalleryAdapter.notifyDataSetChanged();
								mGridView.invalidateViews();
								mode.finish();
								handled = true;
							}
							return handled;
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							mode.getMenuInflater().inflate(
									R.menu.gallery_menu, menu);
							mGalleryCallbacks.onContextualActionBarShown();
							// The contextual bar takes the action bar's place, so the top padding
							// is dropped while it is shown.
							rootView.setPadding(0, 0, 0, 0);
							return true;
						}

						// Clears every item's checked flag and the selected paths, so the next
						// selection starts empty.
						@Override
						public void onDestroyActionMode(ActionMode mode) {
							numSelected = 0;
							for (int i = 0; i < mImageItems.size(); i++) {
								mImageItems.get(i).setState(false);
							}
							filesSelected.clear();
							mGalleryAdapter.notifyDataSetChanged();
							mGalleryCallbacks.onContextualActionBarHidden();
							rootView.setPadding(0, picUtil.getActionBarHeight(), 0, 0);
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							// Returning false tells the framework the menu was not changed.
							return false;
						}

						@Override
						public void onItemCheckedStateChanged(ActionMode mode,
								int position, long id, boolean checked) {
							// The item id is used as an index into mPathList and mImageItems, so
							// ids must match list positions.
							int pos = (int) id;

							if (checked) {
								numSelected++;
								filesSelected.add(mPathList.get(pos));
								mImageItems.get(pos).setState(true);
							} else {
								numSelected--;
								filesSelected.remove(mPathList.get(pos));
								mImageItems.get(pos).setState(false);
							}
							mGalleryAdapter.notifyDataSetChanged();
							// Fills the num_selected format string with the count, e.g. three
							// checked items give it 3.
							mode.setTitle(String.format(
									getResources().getString(
											R.string.num_selected),
									new Object[] { numSelected }));
						}

					});
		} else {
			registerForContextMenu(mGridView);
		}

		return v;
	}

	/**
	 * Deletes each listed file from disk and drops its position from the parallel lists; files
	 * that are missing or fail to delete stay in the lists. mDateTaken and uniqueHeaderList are
	 * created in onLoadFinished, so a load must have finished before this runs.
	 */
	protected void deleteSelectedItems(ArrayList<String> deletePaths) {

		int numFiles = deletePaths.size();

		for (int i = 0; i < numFiles; i++) {
			File deleteFile = new File(deletePaths.get(i));

			if (deleteFile.exists()) {
				boolean deleted = deleteFile.delete();
				Log.i("deleted", "=" + deleted);
				Log.i("deleted", "path=" + deleteFile);
				if (deleted) {
					// The index is read before the path is removed, because mDateTakenList,
					// mDateTaken and mImageItems are parallel to mPathList and must drop the same
					// position.
					int index = mPathList.indexOf(deletePaths.get(i));
					mPathList.remove(deletePaths.get(i));
					mDateTakenList.remove(index);
					mDateTaken.remove(index);
					mImageItems.remove(index);
				}
			}
		}
		// Headers are rebuilt from the remaining labels in first-seen order, so a date group whose
		// last photo was deleted loses its header.
		uniqueHeaderList.clear();
		for (int k = 0; k < mDateTaken.size(); k++) {
			if (!uniqueHeaderList.contains(mDateTaken.get(k))) {
				uniqueHeaderList.add(mDateTaken.get(k));
			}
		}
	}

	/**
	 * Sends every selected photo in one ACTION_SEND_MULTIPLE intent, with a message followed by
	 * the app's store link.
	 */
	protected void shareSelectedItems(ArrayList<String> sharePaths) {
		String appURI = "";
		Resources rs = getActivity().getResources();
		
		// The link text depends on the store reported by Store. Any other store leaves the
		// link empty.
		switch (Store.get().getStore()) {
			case AMAZON:
				appURI = rs.getString(R.string.amazon_lite_package_url);
				break;
			case PLAY:
				appURI = rs.getString(R.string.play_lite_package_url);
				break;
			case SAMSUNG:
				appURI = rs.getString(R.string.samsung_lite_package_url);
				break;
		}
		
	    String msgToFriends = rs.getString(R.string.share_photo_msg) + "\n\n";
	    msgToFriends += appURI + "\n\n";
	    
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
	    intent.setType("image/jpeg");

	    intent.putExtra(Intent.EXTRA_TEXT, msgToFriends);
	    intent.putExtra(Intent.EXTRA_SUBJECT, rs.getString(R.string.sp_tell_friends_subject));
	    
	    //Create URIs for each file
	    ArrayList<Uri> files = new ArrayList<Uri>();
	    
		for (String path : sharePaths) {
			Uri uri = Uri.parse("file://" + path);
			files.add(uri);
         }
	    
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

	    startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(
				R.menu.gallery_menu, menu);

	}

	/**
	 * Handles the pre-Honeycomb context menu for a single long-pressed item, using its id as the
	 * index into mPathList.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = (int) info.id;

		switch (item.getItemId()) {
		case R.id.share_photo:

			Resources rs = getActivity().getResources();
			// The single-item share always uses the Play link, whatever store Store reports.
			String appURI = rs.getString(R.string.play_lite_package_url);
		    String msgToFriends = rs.getString(R.string.share_photo_msg) + "\n\n";
		    msgToFriends += appURI + "\n\n";
		    
		    Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_SEND);
		    intent.setType("image/jpeg");

		    intent.putExtra(Intent.EXTRA_TEXT, msgToFriends);
		    intent.putExtra(Intent.EXTRA_SUBJECT, rs.getString(R.string.sp_tell_friends_subject));
		    
		    // Create URI to file to share
			Uri pathUri = Uri.parse("file://" + mPathList.get(index));

		    intent.putExtra(Intent.EXTRA_STREAM, pathUri);
		    startActivity(intent);
			return true;

		case R.id.print_photo:
			String onePath[] = new String[] { mPathList.get(index) };
			mGalleryCallbacks.onPrintPhotosSelected(onePath);
			return true;
			
		case R.id.delete_photo:

			ArrayList<String> delArray = new ArrayList<String>();
			delArray.add(mPathList.get(index));
			// Reuses the multi-item delete with a one-element list.
			deleteSelectedItems(delArray);
			mGalleryAdapter.notifyDataSetChanged();
			mGridView.invalidateViews();
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Queries images whose bucket display name equals the last segment of the saved photo
	 * location, e.g. a location ending in "/MyPhotos" gives "MyPhotos"; an unset location gives
	 * "PassportPhotos".
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		if (id == LOADER_ID) {
			String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
					MediaStore.Images.Media.DATE_TAKEN };

			String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
			String photoPath = PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("sp_key_photo_loc", "");
			String dirName;
			
			if(photoPath.equals(""))
				dirName = "PassportPhotos";
			else
				dirName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
			
			String[] whereVal = { dirName };

			// Rows are sorted by DATE_TAKEN ascending, oldest first.
			loader = new CursorLoader(getActivity(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where,
					whereVal, MediaStore.Images.Media.DATE_TAKEN);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The lists are rebuilt only for a non-empty cursor; the adapter below is rebuilt on every
		// load.
		if (cursor != null && cursor.getCount() > 0) {

			// Reading from the last row backwards puts the newest photo first in every list.
			cursor.moveToLast();
			mPathList.clear();
			mDateTakenList.clear();
			mImageItems.clear();

			for (int i = 0; i < cursor.getCount(); i++) {
				String fileLocation = cursor.getString(0);
				long dateTaken = cursor.getLong(2);

				File imageFile = new File(fileLocation);
				// Rows whose file no longer exists on disk are skipped, so list positions can
				// differ from cursor positions.
				if (imageFile.exists()) {
					mPathList.add(fileLocation);

					String s = String.valueOf(dateTaken);
					String dt;
					// Keeps at most the first 13 digits of the value, e.g. 12345678901234 becomes
					// 1234567890123; a value with fewer digits throws and is kept whole.
					try {
						dt = s.substring(0, 13);
					} catch (StringIndexOutOfBoundsException e) {
						dt = String.valueOf(dateTaken);
					}
					dateTaken = Long.parseLong(dt);
					mDateTakenList.add(dateTaken);
					mImageItems.add(new ImageItem(fileLocation, dateTaken,
							false));
				}
				cursor.moveToPrevious();
			}
		}

		/***** Create adapter *****/

		mDateTaken = convertDatetoLabel(mDateTakenList);
		// One header per distinct label, in the order labels first appear in the newest-first
		// list.
		uniqueHeaderList = new ArrayList<String>();
		for (int k = 0; k < mDateTaken.size(); k++) {
			if (!uniqueHeaderList.contains(mDateTaken.get(k))) {
				uniqueHeaderList.add(mDateTaken.get(k));
			}
		}
		mGalleryAdapter = new MyGalleryAdapter(getActivity(), mPathList,
				mDateTaken, uniqueHeaderList, mMemoryCache, mImageItems);


		mGridView.setAdapter(mGalleryAdapter);

		// A plain tap opens the photo through SelectionCallbacks with the second argument 0.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> gridView, View view,
					int pos, long id) {

				mCallbacks.onItemSelected(mPathList.get(pos), 0);
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Turns each timestamp into a header label relative to the current date; each label goes in at
	 * the same index as its timestamp.
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> convertDatetoLabel(ArrayList<Long> iDate) {

		ArrayList<String> sDate = new ArrayList<String>(iDate.size());
		currentCal = Calendar.getInstance();
		SimpleDateFormat dF = new SimpleDateFormat("yyyy/MM/dd");

		// The current year, week and month are read once, so every photo is compared against the
		// same moment.
		int cYear = currentCal.get(Calendar.YEAR);
		int cWeek = currentCal.get(Calendar.WEEK_OF_YEAR);
		int cMonth = currentCal.get(Calendar.MONTH);

		for (int i = 0; i < iDate.size(); i++) {

			Calendar calendar = Calendar.getInstance(new Locale("en"));
			calendar.setTimeInMillis(iDate.get(i));

			int year = calendar.get(Calendar.YEAR);
			int week = calendar.get(Calendar.WEEK_OF_YEAR);
			int month = calendar.get(Calendar.MONTH);

			// A photo from another year is labelled with its year. Within this year the checks run
			// in order: the same week is recent, then one to three weeks back, then the previous
			// month, then four weeks back, else the month name. With the current week 20, week 18
			// is two weeks ago; a photo in week 16 of the previous month gets the previous-month
			// label, since that check comes before the four-weeks one.
			if (year == cYear) {

				if (week == cWeek)
					sDate.add(i, getResources().getString(R.string.recent));
				else if (week == cWeek - 1)
					sDate.add(i, getResources().getString(R.string.last_week));
				else if (week == cWeek - 2)
					sDate.add(i,
							getResources().getString(R.string.two_weeks_ago));
				else if (week == cWeek - 3)
					sDate.add(i,
							getResources().getString(R.string.three_weeks_ago));
				else if (month == cMonth - 1)
					sDate.add(i,
							getResources().getString(R.string.previous_month));
				else if (week == cWeek - 4)
					sDate.add(i,
							getResources().getString(R.string.four_weeks_ago));
				else
					sDate.add(i,
							JavaUtils.convertIntToMonth(month, getActivity()));
			} else
				sDate.add(i, Integer.toString(year));

		}
		return sDate;
	}
}
