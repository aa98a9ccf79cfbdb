package com.obbemex.library.helpers.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.obbemex.library.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * LanguageLibrary.java
 * 
 * Feature : Allows you to easily adapt your android application to support
 * multiple languages. You can pick the language once and then it will be
 * remembered thanks to the preferences. Also you can set a default language
 * when the application is launch for the very first time thanks to the locale.
 * 
 * How to use it? : Just create a text key for each language you will support.
 * You can have/define a sub-language like en_gb or en_us Then create those
 * arrays in your xml.
 * 
 * @brief Language Support Helper Library for multiple language application
 * 
 */
public class LanguageLibrary {

	/**
	 * Indexes into the result of getSubLanguage; for "en_gb", position 0 is "en" and position 1 is
	 * "gb".
	 */
	public static final int LANG_POS = 0;
	public static final int LANG_REG_POS = 1;
	
	/**
	 * Preference key under which the chosen language value is written by setLanguageDefaultHelper
	 * and read back by the other helpers.
	 */
	private static String PREFS_LANGUAGE = "prefs_language";
	/**
	 * The helpers look these array resources up by name, so the app must define arrays with
	 * exactly these names.
	 */
	public static final String LANGUAGES = "languages";
	public static final String LANGUAGES_VALUES = "languages_values";
	public static final String LANGUAGES_CODES = "languages_codes";

	private String[] languageTexts, languageValues, languageCodes;
	private Map<String, Lang> langMaps = new HashMap<String, Lang>();

	public LanguageLibrary(Context mContext, int languageTextResource,
			int languageValuesResource, int languageCodeResource) {
		this.languageTexts = mContext.getResources().getStringArray(
				languageTextResource);
		this.languageValues = mContext.getResources().getStringArray(
				languageValuesResource);
		this.languageCodes = mContext.getResources().getStringArray(
				languageCodeResource);

		if (languageTexts.length != languageValues.length
				|| languageTexts.length != languageCodes.length) {
			throw new IllegalArgumentException(
					"Values Must Be The Same for all of the resources");
		}

		// Load all Languages into Hashmaps
		for (int i = 0; i < languageValues.length; i++) {
			// The three arrays are matched by index. A repeated value replaces the earlier entry.
			langMaps.put(languageValues[i], new Lang(languageValues[i],
					languageTexts[i], languageCodes[i]));
		}
	}

	// Return String value
	public String getLanguage(String value) {
		// Unknown values give an empty string rather than null.
		return langMaps.containsKey(value) ? langMaps.get(value).mText : "";
	}

	public String getCode(String value) {
		return langMaps.containsKey(value) ? langMaps.get(value).mCodes : "";
	}

	// Set Locale Language
	public void setSelectedLanguage(Context mContext, String value) {
		// Only values from the values array are accepted.
		if (!langMaps.containsKey(value)) {
			throw new IllegalArgumentException("Value must be defined in array");
		}

		String code = getCode(value);			

		// The value "0" passes the check above but leaves the current locale unchanged.
		if (!value.equals("0")) {
			if (hasSubLanguage(code)) {
				String[] codes = getSubLanguage(code);
				setLanguage(mContext, codes[LANG_POS], codes[LANG_REG_POS]);
			} else {
				setLanguage(mContext, code);
			}
		}
	}

	// Look For Regional Locale Language
	public static boolean hasSubLanguage(String code) {
		// Any code longer than two characters counts as regional, so codes must be either two
		// letters or language_region, for example "en_gb".
		return (code.length() > 2);
	}

	public static String[] getSubLanguage(String code) {
		return (code.split("_"));
	}

	// Get By default the phone language and load it by default
	public void setDefaultLanguage(Context mContext, String extra_key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Builds the device tag in the same form as the codes. For a US English device this gives
		// "en_us", or just "en" when the country is empty.
		String ISOCode = Locale.getDefault().getLanguage().toLowerCase();
		String country = Locale.getDefault().getCountry();
		String localeTag = ISOCode;
		if (country.trim().length() > 0) {
			localeTag = ISOCode + "_" + country.toLowerCase();
		}
		Lang lang;

		boolean isFound = false;

		// Compare if its a regional location then load it
		for (Iterator<Lang> iterator = langMaps.values().iterator(); iterator
				.hasNext();) {
			lang = iterator.next();

			// Matching uses contains rather than equals, and HashMap order is not fixed. If
			// several codes match, which one is stored can vary.
			if (lang.mCodes.toLowerCase().contains(localeTag)) {
				// Stores the language value, not its code, because setSelectedLanguage expects a
				// value. commit() writes synchronously.
				sp.edit().putString(extra_key, String.valueOf(lang.mId))
						.commit();
				isFound = true;
				break;
			}
		}

		// If not load the language value
		if (!isFound) {
			for (Iterator<Lang> iterator = langMaps.values().iterator(); iterator
					.hasNext();) {
				lang = iterator.next();
				if (lang.mCodes.toLowerCase().contains(ISOCode)) {
					sp.edit().putString(extra_key, String.valueOf(lang.mId))
							.commit();
					break;
				}
			}
		}
	}

	// Saver class for storing language data
	public class Lang {
		/**
		 * mId holds the value that is used as the map key.
		 */
		String mId, mText, mCodes;

		public Lang(String mId, String mText, String mCodes) {
			this.mId = mId;
			this.mText = mText;
			this.mCodes = mCodes;
		}
	}
	
	/**
	 * Applies the saved selection. If nothing is saved, def is used, and def must also be a
	 * defined value or setSelectedLanguage throws.
	 */
	public static void setLanguageHelper(Context mContext, String def) throws Exception {
		int languagesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES);
		int languagesValuesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES_VALUES);
		int languagesCodesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES_CODES);

		// Locale will be stored by this
		LanguageLibrary mLibrary = new LanguageLibrary(mContext,
				languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String selection = sp.getString(PREFS_LANGUAGE, def);
		mLibrary.setSelectedLanguage(mContext, selection);
	}
	
	public static void setLanguageDefaultHelper(Context mContext) throws Exception {
		int languagesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES);
		int languagesValuesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES_VALUES);
		int languagesCodesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES_CODES);
		LanguageLibrary mLibrary = new LanguageLibrary(mContext,
				languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
		
		// Only writes the preference; the locale is not applied until setLanguageHelper runs.
		mLibrary.setDefaultLanguage(mContext, PREFS_LANGUAGE);
	}
	
	public static String getSelectedLanguageHelper(Context mContext, String def) throws Exception {
		int languagesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES);
		int languagesValuesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES_VALUES);
		int languagesCodesArrayRes =  Utils.ResourcesHelper
				.getArrayResourceByName(mContext,
						LanguageLibrary.LANGUAGES_CODES);
		
		LanguageLibrary mLibrary= new LanguageLibrary(mContext,
				languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
		// Get or the default locale or from after user has loaded the
		// application
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String selection = sp.getString(PREFS_LANGUAGE, def);
		// Returns the display text for the saved or default value, or "" if it is not defined.
		return mLibrary.getLanguage(selection);
	}

	// This is for specific languages. Not using the regional/sub-language
	public static void setLanguage(Context context, String languageToLoad) {
		// Locale lowercases the language, so "EN" and "en" produce the same locale.
		Locale locale = new Locale(languageToLoad);

		Locale systemLocale = Locale.getDefault();
		// Skips the resource update when the default locale already matches. Otherwise it changes
		// both the process default and the application resources.
		if (systemLocale == null || !systemLocale.equals(locale)) {
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getApplicationContext()
					.getResources()
					.updateConfiguration(
							config,
							context.getApplicationContext().getResources()
									.getDisplayMetrics());
		}
	}

	// This is for the regional language.
	public static void setLanguage(Context mContext, String localeStr,
			String country) {
		// Locale uppercases the country, so "gb" becomes "GB" and still equals the system locale
		// for British English.
		Locale locale = new Locale(localeStr, country);

		Locale systemLocale = Locale.getDefault();
		if (systemLocale == null || !systemLocale.equals(locale)) {
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			mContext
					.getApplicationContext()
					.getResources()
					.updateConfiguration(
							config,
							mContext.getApplicationContext().getResources()
									.getDisplayMetrics());
		}
	}
}
