/*
 * Settings screen built from the preferences XML that keeps each preference's summary in step with
 * its stored value. onCreate fills the summaries once from everything stored, then writes default
 * save directories and the custom-size summary. After that, onSharedPreferenceChanged updates a
 * summary whenever its key is committed. The listener is registered in onResume and dropped in
 * onPause, and is registered again just before commits that must refresh a summary. Location rows
 * open DirectoryPicker and store the returned path; other rows open a share chooser or the store's
 * company page.
 */
package com.obbemex.passportphoto.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.library.apprater.Store;
import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.CustomDimensPreference;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.PictureUtils;

import java.util.Map;

import net.bgreco.DirectoryPicker;

public class PrefsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Request codes that onActivityResult uses to tell which location row a picker result belongs
	 * to.
	 */
	private final static int PICK_DIR = 555;
	private final static int PICK_PRINT_DIR = 556;
	private final static int CUSTOM_DIALOG = 557;
	private SharedPreferences sp;
	private CheckBoxPreference prefSetCustom; 
	private Preference prefSaveLoc;
	private Preference prefSavePrintLoc;
	private Preference prefTellFriends;
	private Preference prefMoreApps;
	private PictureUtils picUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		// Fills defaults from the XML without overwriting values already stored, because readAgain
		// is false.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		addPreferencesFromResource(R.xml.preferences);	
				
		Toolbar mToolBar = (Toolbar) findViewById(R.id.my_toolbar);
		mToolBar.setTitle(R.string.action_settings);
		mToolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ViewGroup root = (ViewGroup) findViewById(R.id.pref_activity_root);
		new MyBannerAd(root, getApplicationContext()).loadAd();		
		
		sp = getPreferenceScreen().getSharedPreferences();
		
		// Summaries are set once here for every stored key; later changes go through
		// onSharedPreferenceChanged.
		Map<String, ?> all = sp.getAll();
		
		
		// If a listed key has no preference on the screen, findPreference gives null. The catch
		// then logs the exception and ends the loop, so entries after it keep their XML summaries.
		try {
			for (Map.Entry<String, ?> entry : all.entrySet()) {
							
				Preference connectionPref = findPreference(entry.getKey());

				if (entry.getKey().equals("sp_key_photo_dimens")) {
					
					connectionPref.setSummary(getPhotoDimensSummary(sp.getString(entry.getKey(), "")));
					
				} else if (entry.getKey().equals("sp_key_custom_photo_dimens")){
					connectionPref.setSummary(sp.getString(entry.getKey(), ""));
					
				} else if (entry.getKey().equals("sp_key_photo_loc")){
					connectionPref.setSummary(sp.getString(entry.getKey(), ""));
					
				} else if (entry.getKey().equals("sp_key_photo_print_loc")){
					connectionPref.setSummary(sp.getString(entry.getKey(), ""));					
				
				} else if (entry.getKey().equals("sp_key_paper_size")){
					connectionPref.setSummary(getPaperSizesSummary(sp.getString(entry.getKey(), "")));
				}			
			}
		} catch (NullPointerException e){ e.printStackTrace(); }
		
		// The parent of a would-be output file is the directory that photos, or prints, go into.
		String defaultPath = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
				Constants.PASSPORT_PHOTO_DIR, this).getParent();
		String defaultPrintPath = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
				Constants.PASSPORT_PHOTO_PRINTS_DIR, this).getParent();
		
		prefSaveLoc = findPreference("sp_key_photo_loc");
		prefSavePrintLoc = findPreference("sp_key_photo_print_loc");		
		prefTellFriends = findPreference("sp_key_tell_friends");
		prefMoreApps = findPreference("sp_key_more_apps");
				
		// Registered before the commits below so the listener writes the new paths into the
		// location summaries.
		sp.registerOnSharedPreferenceChangeListener(this);
		
		// These commits replace any stored location with the default directory each time the
		// screen is created.
		sp.edit().putString("sp_key_photo_loc", defaultPath).commit();
		sp.edit().putString("sp_key_photo_print_loc", defaultPrintPath).commit();

		prefSaveLoc.setOnPreferenceClickListener(this);
		prefSavePrintLoc.setOnPreferenceClickListener(this);
		prefTellFriends.setOnPreferenceClickListener(this);
		prefMoreApps.setOnPreferenceClickListener(this);
		
		String photoDimensSummary =	getResources().getString(R.string.photo_dimens_summary_custom);
		// Defaults of 50, 50 and mm match the fallback CustomDimensPreference writes for
		// unparseable input.
		String width = sp.getString("sp_custom_width", "50");
		String height = sp.getString("sp_custom_height", "50");
		String metric = sp.getString("sp_metric", getResources().getString(R.string.millimetres_short_form));
		
		sp.edit().putString("sp_key_custom_photo_dimens", String.format(photoDimensSummary, width, height, metric)).commit();			
		
		prefSetCustom = (CheckBoxPreference) findPreference("sp_key_set_custom");
		
		boolean isSetCustom = sp.getBoolean("sp_key_set_custom", false);
		
		// Sync the checkbox with the stored flag, which is false when nothing is stored.
		if(isSetCustom)
			prefSetCustom.setChecked(true);
		else
			prefSetCustom.setChecked(false);

	}
	
	/**
	 * Numeric values are 1-based indexes into the entry array: "2" becomes arrayV17[1]. A value
	 * that is not an integer is returned unchanged as the summary.
	 */
	private String getPhotoDimensSummary(String value){
		String[] arrayV17 = getResources().getStringArray(R.array.sp_photo_dimens_entries_v17);
		
		try{
			int valueInt = Integer.parseInt(value);
			value = arrayV17[valueInt - 1];
		}catch(NumberFormatException e){}

		return value;
	}
	
	/**
	 * The value must be a 1-based index string: "1" gives ps[0]. Non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	private String getPaperSizesSummary(String value){
		String[] ps = getResources().getStringArray(R.array.sp_paper_sizes_entries);	
		return ps[Integer.parseInt(value) - 1];
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so no change callbacks arrive while the screen is not in the
		// foreground.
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
		if (key.equalsIgnoreCase("sp_key_custom_photo_dimens")) {
			Intent intent = new Intent(this, CustomDimensPreference.class);
			startActivityForResult(intent, CUSTOM_DIALOG);
			
		} else if (key.equalsIgnoreCase("sp_key_photo_loc")) {
			Intent intent = new Intent(this, DirectoryPicker.class);
			startActivityForResult(intent, PICK_DIR);
			
		} else if (key.equalsIgnoreCase("sp_key_photo_print_loc")) {
			Intent intent = new Intent(this, DirectoryPicker.class);
			startActivityForResult(intent, PICK_PRINT_DIR);
			
		} else if (key.equalsIgnoreCase("sp_key_tell_friends")) {
			tellFriends();
			
		} else if (key.equalsIgnoreCase("sp_key_more_apps")) {
			try {
				Store.startCompanyPage(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning false leaves the default preference click handling in place.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// DirectoryPicker returns the chosen folder in the chosenDir extra.
			String path = (String) data.getExtras().get("chosenDir");
			// onActivityResult runs before onResume, while the listener is still unregistered from
			// onPause. Registering here lets the commit below refresh the location summary.
			sp.registerOnSharedPreferenceChangeListener(this);

			if (requestCode == PICK_DIR)
				sp.edit().putString("sp_key_photo_loc", path).commit();
			else if (requestCode == PICK_PRINT_DIR)
				sp.edit().putString("sp_key_photo_print_loc", path).commit();			
		}
	}

	private void tellFriends() {
		String appURI = "";
		
		Resources rs = getResources();
				
		// For a store with no case here, the message is shared without a link.
		switch (Store.get().getStore()) {
		case AMAZON: appURI = rs.getString(R.string.amazon_lite_package_url); break;
		case PLAY: appURI = rs.getString(R.string.play_lite_package_url); break;
		case SAMSUNG: appURI = rs.getString(R.string.samsung_lite_package_url); break;
		default: break;
		}
		String appName = rs.getString(R.string.app_name);
		String msgToFriends = "\n" + rs.getString(R.string.sp_tell_friends_msg) + "\n\n";
		msgToFriends += appURI + "\n\n";
		String chooserTitle = rs.getString(R.string.share_by);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName); // subject when send to email
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgToFriends);
		// The chooser lets the user pick any app that accepts plain text.
		startActivity(Intent.createChooser(shareIntent, chooserTitle));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				
		try{
			// Keys outside the branches below are ignored. If a listed key has no preference on
			// screen, the null leads to a NullPointerException that the catch logs.
			Preference connectionPref = findPreference(key);
	
			if (key.equals("sp_key_photo_dimens")){ 
				String value = sp.getString(key, "");			
				connectionPref.setSummary(getPhotoDimensSummary(value));
				
			} else if (key.equals("sp_key_custom_photo_dimens")) {
	
				String value = sp.getString(key, "");
				connectionPref.setSummary(value);
	
			} else if (key.equals("sp_key_paper_size")){
				String value = sp.getString(key, "");				
				connectionPref.setSummary(getPaperSizesSummary(value));
				
			} else if (key.equals("sp_key_photo_loc")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(value);
				
			} else if (key.equals("sp_key_photo_print_loc")){
				String value = sp.getString(key, "");
				connectionPref.setSummary(value);
										
			} else if (key.equals("sp_key_set_custom")){
				boolean value = sp.getBoolean(key, false);
								
				// Keeps the checkbox in step when the flag is committed while this screen is
				// listening.
				prefSetCustom.setChecked(value);
			}
			
		} catch (NullPointerException e){ e.printStackTrace(); } 	
	}
}
