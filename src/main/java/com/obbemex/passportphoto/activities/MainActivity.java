/*
 * Hosts every screen of the app in one fragment container: the Gallery is the base screen, and
 * each other screen replaces it on the back stack. Both the nav drawer and the fragments'
 * callbacks lead to showFragment or to back stack pops. The back stack count decides whether the
 * exit dialog may show. A photo picked in PhotoPicker comes back through onActivityResult and
 * opens the edit screen, just as a selection does.
 */
package com.obbemex.passportphoto.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbemex.library.apprater.Store;
import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.adapters.MyNavDrawerAdapter;
import com.obbemex.passportphoto.dialogfragments.FirstRunDialogFragment;
import com.obbemex.passportphoto.fragments.CameraFragment;
import com.obbemex.passportphoto.fragments.DoneFragment;
import com.obbemex.passportphoto.fragments.GalleryFragment;
import com.obbemex.passportphoto.fragments.GuidelinesFragment;
import com.obbemex.passportphoto.fragments.PhotoEditFragment;
import com.obbemex.passportphoto.fragments.PrintFragment;
import com.obbemex.passportphoto.fragments.SelectionFragment;
import com.obbemex.passportphoto.fragments.ShortcutPrintFragment;
import com.obbemex.passportphoto.pictureselector.PhotoPicker;

/**
 * The app's one screen host: the Gallery at home, the other screens on the back stack, opened from
 * the nav drawer and from the screens' callbacks.
 */
public class MainActivity extends SingleFragmentActivity implements
		CameraFragment.CameraCallbacks, SelectionFragment.SelectionCallbacks,
		PhotoEditFragment.PhotoEditCallbacks, DoneFragment.PhotoDoneCallbacks,
		GalleryFragment.GalleryCallbacks {

	/**
	 * Request code that ties the PhotoPicker result in onActivityResult to the drawer's third
	 * entry.
	 */
	private static final int PICK_PHOTO = 1;
	private static final String DIALOG_FIRST_RUN = "dialog_first_run";
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	public Fragment createFragment() {
		// Gallery is the base screen; showFragment pushes every other screen above it.
		return GalleryFragment.newInstance(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		// Drawer rows come from nav_drawer_entries, and their order must match the position cases
		// in onNavDrawerItemSelected.
		drawerList.setAdapter(new MyNavDrawerAdapter(this, R.layout.nav_drawer_list_item,
				getResources().getStringArray(R.array.nav_drawer_entries)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawers();
				onNavDrawerItemSelected(position);
			}
		});
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle.syncState();
		// Recreated over a pushed screen, ExitActivity made no ad view; reinitializeAdView makes it once
		// home is back (it does nothing while showExitDialog is false).
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (adView == null) {
					reinitializeAdView();
				}
			}
		});

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the key's presence is checked, so storing it, even as false, marks the first run as
		// done and the dialog shows only once.
		if (!sp.contains(Constants.SP_FIRST_RUN)) {
			sp.edit().putBoolean(Constants.SP_FIRST_RUN, false).commit();
			new FirstRunDialogFragment().show(getSupportFragmentManager(), DIALOG_FIRST_RUN);
		}
	}

	private void onNavDrawerItemSelected(int position) {
		switch (position) {
		// Position 0 clears the back stack rather than pushing a new Gallery.
		case 0:
			onMainMenuSelected();
			break;
		case 1:
			showFragment(CameraFragment.newInstance(0));
			break;
		case 2:
			// The result arrives in onActivityResult under PICK_PHOTO.
			startActivityForResult(new Intent(this, PhotoPicker.class), PICK_PHOTO);
			break;
		case 3:
			showFragment(GuidelinesFragment.newInstance(0));
			break;
		case 4:
			showFragment(ShortcutPrintFragment.newInstance(0));
			break;
		case 5:
			startActivity(new Intent(this, PrefsActivity.class));
			break;
		case 6:
			// The Store methods declare Exception; a failure is printed and nothing opens.
			try {
				Store.startProductPage(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Every pushed screen adds one back stack entry, so Back undoes one screen. Example: opening
	 * Camera from the drawer, then onEditSelected, onItemSelected and onSavePhotoSelected leaves
	 * four entries, and onMainMenuSelected pops all four.
	 */
	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing; an orientation missing from the result defaults to 0.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			onItemSelected(data.getStringExtra(Constants.EXTRA_STRING),
					data.getIntExtra(Constants.EXTRA_INT, 0));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button to open or close the drawer; other items go to the
		// superclass.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onEditSelected(String[] path) {
		showFragment(SelectionFragment.newInstance(path));
	}

	@Override
	public void onItemSelected(String path, int orientation) {
		showFragment(PhotoEditFragment.newInstance(path, orientation));
	}

	@Override
	public void onSavePhotoSelected(String path, String saveLoc, double size) {
		showFragment(DoneFragment.newInstance(path, saveLoc, size));
	}

	@Override
	public void onPrintPhotoSelected(String path) {
		onPrintPhotosSelected(new String[] { path });
	}

	@Override
	public void onPrintPhotosSelected(String[] filePaths) {
		showFragment(PrintFragment.newInstance(filePaths));
	}

	@Override
	public void onEditPhotoSelected() {
		// Pops only the top entry, so the screen under it shows again.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onMainMenuSelected() {
		// With a null name and the inclusive flag, every entry is popped, leaving the Gallery;
		// showExitDialog then returns true.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onContextualActionBarShown() {
		// The action bar hides while a contextual action bar is on screen and returns when it
		// goes.
		getSupportActionBar().hide();
	}

	@Override
	public void onContextualActionBarHidden() {
		getSupportActionBar().show();
	}

	@Override
	public boolean showExitDialog() {
		// True only at the Gallery, when no entry is on the back stack.
		return getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	@Override
	public String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	public void onRemoveAds() {
		try {
			// Opens the pro product page; a failure is only printed.
			Store.startProProductPage(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
