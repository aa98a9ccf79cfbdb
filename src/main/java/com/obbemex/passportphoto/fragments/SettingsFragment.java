/*
 * Shows the app's settings screen from R.xml.preferences and keeps the summaries of the list,
 * folder and custom-size entries in step with their stored values. onCreate fills defaults, writes
 * both save folders and the custom size text, sets the summary of each stored key, and hooks click
 * handling. onSharedPreferenceChanged repeats the summary logic for later writes; the fragment
 * registers as listener in onCreate, onResume and onActivityResult, and unregisters in onPause.
 * Folder entries open DirectoryPicker for a result, and onActivityResult stores the chosen path,
 * which then refreshes the summary through the listener.
 */
package com.obbemex.passportphoto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.CustomDimensPreference;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.Store;
import com.obbemex.passportphoto.util.PictureUtils;

import java.io.File;
import java.util.Map;

import net.bgreco.DirectoryPicker;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceClickListener {

	/**
	 * Argument key for the type int handed to newInstance.
	 */
	private static final String EXTRA_TYPE = "com.obbemex.passport.extra_type";
	/**
	 * Request codes for startActivityForResult; PICK_DIR and PICK_PRINT_DIR decide which folder
	 * key onActivityResult writes the returned path to.
	 */
	private static final int PICK_DIR = 555;
	private static final int PICK_PRINT_DIR = 556;
	private static final int CUSTOM_DIALOG = 557;
	private CheckBoxPreference prefSetCustom;
	private Preference prefSaveLoc;
	private Preference prefSavePrintLoc;
	private Preference prefTellFriends;
	private Preference prefMoreApps;
	private SharedPreferences sp;
	private PictureUtils picUtil;

	/**
	 * Stores the type in the arguments bundle, since the framework restores arguments when it
	 * re-creates a fragment through its no-argument constructor.
	 */
	public static SettingsFragment newInstance(int type) {
		SettingsFragment mFragment = new SettingsFragment();

		// Create bundle argument
		Bundle mArgs = new Bundle();
		mArgs.putInt(EXTRA_TYPE, type);
		mFragment.setArguments(mArgs);

		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // With readAgain false the XML defaults are written only on the first run, so later user
        // choices are kept; running it first means keys with defaults already show up in getAll
        // below.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
        addPreferencesFromResource(R.xml.preferences);
        
        sp = getPreferenceScreen().getSharedPreferences();
        
        Map<String, ?> map = sp.getAll();
        
        try {
        	// Only keys that already hold a stored value get a summary here; a key absent from
        	// getAll keeps its XML summary until a write reaches onSharedPreferenceChanged.
        	for (Map.Entry<String, ?> entry : map.entrySet()) {
        		
                Preference connectionPref = findPreference(entry.getKey());

                if (entry.getKey().equals("sp_key_photo_dimens")) {
                    connectionPref.setSummary(getPhotoDimensSummary(sp.getString(entry.getKey(), "")));
                } else if (entry.getKey().equals("sp_key_custom_photo_dimens")) {
                    connectionPref.setSummary(sp.getString(entry.getKey(), ""));
                } else if (entry.getKey().equals("sp_key_photo_loc")) {
                    connectionPref.setSummary(sp.getString(entry.getKey(), ""));
                } else if (entry.getKey().equals("sp_key_photo_print_loc")) {
                    connectionPref.setSummary(sp.getString(entry.getKey(), ""));
                } else if (entry.getKey().equals("sp_key_paper_size")) {
                    connectionPref.setSummary(getPaperSizesSummary(sp.getString(entry.getKey(), "")));
                }
            }
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }
        // picUtil is built here because onCreateView, which runs after onCreate, needs it for the
        // action bar height.
        picUtil = new PictureUtils(getActivity());
        // Only the parent folder of a generated media file path is kept, as the location value for
        // each folder key.
        File defaultPathFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
                Constants.PASSPORT_PHOTO_DIR, getActivity());
        String defaultPath = defaultPathFile.getParent();
        File defaultPrintPathFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
                Constants.PASSPORT_PHOTO_PRINTS_DIR, getActivity());
        String defaultPrintPath = defaultPrintPathFile.getParent();
        
        prefSaveLoc = findPreference("sp_key_photo_loc");
        prefSavePrintLoc = findPreference("sp_key_photo_print_loc");
        prefTellFriends = findPreference("sp_key_tell_friends");
        prefMoreApps = findPreference("sp_key_more_apps");
        
        // Registering before the writes below lets each committed change update its summary
        // through onSharedPreferenceChanged.
        sp.registerOnSharedPreferenceChangeListener(this); 
        // getOutputMediaFile lies in the stored folder once one is picked, so these writes keep it
        // and put in the default folder only while none is stored.
        sp.edit().putString("sp_key_photo_loc", defaultPath).commit();
        sp.edit().putString("sp_key_photo_print_loc", defaultPrintPath).commit();
        
        prefSaveLoc.setOnPreferenceClickListener(this);
        prefSavePrintLoc.setOnPreferenceClickListener(this);
        prefTellFriends.setOnPreferenceClickListener(this);
        prefMoreApps.setOnPreferenceClickListener(this);
        
        // Builds the custom size text from the separate width, height and unit keys, defaulting to
        // 50 by 50 mm; width 35, height 45 and unit mm give "35mm by 45mm". When the text changes,
        // the listener sets it as that entry's summary.
        String width = sp.getString("sp_custom_width", "50");
        String height = sp.getString("sp_custom_height", "50");
        String metric = sp.getString("sp_metric", "mm");
        sp.edit().putString("sp_key_custom_photo_dimens", width + metric + " by " + height + metric).commit();
        
        // Syncs the checkbox with the stored flag, which defaults to false when the key is absent.
        prefSetCustom = (CheckBoxPreference) findPreference("sp_key_set_custom");
        boolean isCustom = sp.getBoolean("sp_key_set_custom", false);
         if(isCustom) {
        	 prefSetCustom.setChecked(true);
         } else {
        	 prefSetCustom.setChecked(false);
         }

	}
	
	/**
	 * The stored value is a 1-based position in the entries array, so "1" maps to element 0. A
	 * non-numeric value makes parseInt throw, and a number past the array length throws an index
	 * error.
	 */
	private String getPhotoDimensSummary(String value) {
		Resources res = getResources();
        String[] pd = res.getStringArray(R.array.sp_photo_dimens_entries);
        return pd[Integer.parseInt(value) - 1];
	}
	
	/**
	 * Same 1-based lookup as getPhotoDimensSummary, against the paper size entries.
	 */
	private String getPaperSizesSummary(String value) {
		Resources res = getResources();
        String[] ps = res.getStringArray(R.array.sp_paper_sizes_entries);
        return ps[Integer.parseInt(value) - 1];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		// The view from super is treated as a LinearLayout below, so the inflated ad container is
		// appended after the list.
		View v = super.onCreateView(inflater, parent, savedInstanceState);
		if(v != null) {
			// Set list view top padding to actionbar height
			ListView lv = (ListView) v.findViewById(android.R.id.list);
			// Moves the first row below the action bar; this relies on picUtil, which onCreate has
			// already built.
			lv.setPadding(0, picUtil.getActionBarHeight(), 0, 0);
			// add ad banner to the bottom of listview container
			View adView = inflater.inflate(R.layout.admob_container, null);
			((LinearLayout)v).addView(adView);
		}
		return v;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Registering the same listener again while it is already registered has no extra effect,
	    // so the earlier registration in onCreate does no harm.
	    sp.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    sp.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
	    String key = preference.getKey();

		if(key.equalsIgnoreCase("sp_key_custom_photo_dimens")){
			Intent intent = new Intent(getActivity(), CustomDimensPreference.class);
			startActivityForResult(intent, CUSTOM_DIALOG);
		}else if(key.equalsIgnoreCase("sp_key_photo_loc")){
			Intent intent = new Intent(getActivity(), DirectoryPicker.class);
			startActivityForResult(intent, PICK_DIR);
		}else if(key.equalsIgnoreCase("sp_key_photo_print_loc")){
			Intent intent = new Intent(getActivity(), DirectoryPicker.class);
			startActivityForResult(intent, PICK_PRINT_DIR);
		}else if(key.equalsIgnoreCase("sp_key_tell_friends")) {
			tellFriends();
		}else if(key.equalsIgnoreCase("sp_key_more_apps")){
			// Any error from opening the store page is printed and dropped, so the settings screen
			// stays open.
			try {
				Store.startCompanyPage(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing; only an OK reply is read for its chosenDir extra.
		if(resultCode == Activity.RESULT_OK){
			String path = (String) data.getExtras().get("chosenDir");
			// A result arrives before onResume, while onPause has removed the listener;
			// registering here makes the commit below update the folder summary.
			sp.registerOnSharedPreferenceChangeListener(this);
			if(requestCode == PICK_DIR) {
				sp.edit().putString("sp_key_photo_loc", path).commit();
			}else if(requestCode == PICK_PRINT_DIR) {
				sp.edit().putString("sp_key_photo_print_loc", path).commit();
			}
		}
	}
	
	
	/**
	 * Takes the link that matches Store.getStore(); for any other store the link stays empty and
	 * only the message text is shared.
	 */
	private void tellFriends(){
		String appURI = "";
		Resources rs = getResources();
		
		switch (Store.getStore()) {
		case PLAY:
			appURI = rs.getString(R.string.play_lite_package_url);
			break;
		case SAMSUNG:
			appURI = rs.getString(R.string.samsung_lite_package_url);
			break;
		case AMAZON:
			appURI = rs.getString(R.string.amazon_lite_package_url);
			break;
		default:
			break;
		}

		String appName = rs.getString(R.string.app_name);
		
		// Message layout: newline, message, blank line, link, blank line.
		String msgToFriends =  "\n" + rs.getString(R.string.sp_tell_friends_msg) + "\n\n";
		msgToFriends += appURI + "\n\n";
		
		String chooserTitle = rs.getString(R.string.share_by);
		
		// Plain-text ACTION_SEND with the app name as subject, offered through a chooser titled
		// with share_by.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
		shareIntent.putExtra(Intent.EXTRA_TEXT, msgToFriends);
		
		startActivity(Intent.createChooser(shareIntent, chooserTitle));
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		// Uses the same summary rules as onCreate, and also moves the checkbox when
		// sp_key_set_custom changes. Values are read from sp, which is the store this fragment
		// registered on.
		try{
			Preference connectionPref = findPreference(key);

			if(key.equals("sp_key_photo_dimens")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(getPhotoDimensSummary(value));
			} else if(key.equals("sp_key_custom_photo_dimens")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(value);
			} else if(key.equals("sp_key_paper_size")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(getPaperSizesSummary(value));
			} else if(key.equals("sp_key_photo_loc")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(value);
			} else if(key.equals("sp_key_photo_print_loc")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(value);
			} else if(key.equals("sp_key_set_custom")) {
				boolean value = sp.getBoolean(key, false);
				prefSetCustom.setChecked(value);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
}
