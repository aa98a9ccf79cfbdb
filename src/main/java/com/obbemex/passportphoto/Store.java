package com.obbemex.passportphoto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Holder for the app version and store. The static calls go through sSTORE, which only init or
 * reinit set; until then get() throws.
 */
public class Store {

	public static enum TYPE {
		PACKAGE, COMPANY
	};

	public static enum VERSION {
		PRO, LITE
	};

	public static enum STORE {
		PLAY, SAMSUNG, AMAZON
	};

	private static Store sSTORE = null;

	/**
	 * Static, so every constructor call, including get(version, store), overwrites the store that
	 * the singleton, decodePackage and getStore() see.
	 */
	private static STORE APP_STORE;

	private VERSION		APP_VERSION;

	private AbstractStore					mStore;

	public Store(VERSION version, STORE store) {
		APP_VERSION = version;
		APP_STORE = store;
		mStore = getStore(APP_STORE);
	}

	public static Store init(VERSION version, STORE store) {
		// Only the first call builds the instance. Later calls with other arguments return the
		// existing one unchanged; use reinit to replace it.
		if (sSTORE == null) {
			reinit(version, store);
		}
		return sSTORE;
	}

	public static void reinit(VERSION version, STORE store) {
		sSTORE = new Store(version, store);
	}

	public VERSION getVersion() {
		return APP_VERSION;
	}

	public static Store get() {
		if (sSTORE == null) {
			throw new NullPointerException("Store is not initialized");
		}
		return sSTORE;
	}

	/**
	 * Start the store's product page with the defined package name
	 * 
	 * @param mContext
	 * @param packageName
	 */
	public static void startProductPage(Context mContext, String packageName)
			throws Exception {
		get().startProduct(mContext, packageName);
	}

	/**
	 * Starts store's company page of the product with the defined package name
	 * 
	 * @param mContext
	 * @param packageName
	 */
	public static void startCompanyPage(Context mContext, String packageName)
			throws Exception {
		get().startCompany(mContext, packageName);
	}

	/**
	 * Start the store's product page with the defined package name. Package
	 * name will be get from your values/strings.xml file
	 * 
	 * i.e. <string name="play_pro_package">zzzz</string> Note: defined package
	 * name in note should correspond to STORE_VERSION_TYPE
	 * 
	 * @param mContext
	 */
	public static void startProductPage(Context mContext) throws Exception {
		get().startProduct(mContext);
	}

	/**
	 * Starts store's company page. Company name will be get from your
	 * values/strings.xml file
	 * 
	 * i.e. <string name="play_company">zzzz</string> Note: defined company
	 * name in note should correspond to STORE_TYPE
	 * 
	 * @param mContext
	 */
	public static void startCompanyPage(Context mContext) throws Exception {
		get().startCompany(mContext);
	}

	/**
	 * Start the store's pro product page. Package
	 * name will be get from your values/strings.xml file
	 * 
	 * i.e. <string name="play_pro_package">zzzz</string> Note: defined package
	 * name in note should correspond to STORE_pro_TYPE
	 * 
	 * @param mContext
	 */
	public static void startProProductPage(Context mContext) throws Exception {
		get().startProProduct(mContext);
	}

	/**
	 * Builds an instance that is not registered in sSTORE, but its constructor still replaces the
	 * static APP_STORE.
	 */
	public static Store get(VERSION version, STORE store) {
		return new Store(version, store);
	}

	/**
	 * @NOTE: Store must be init first before calling this method.
	 * Starts the product page of the current store.
	 */
	public void startProduct(Context mContext, String packageName) {
		mStore.startProductPage(mContext, packageName);
	}

	public void startCompany(Context mContext, String packageName) {
		mStore.startCompanyPage(mContext, packageName);
	}

	public void startProduct(Context mContext) throws Exception {
		String packageName = getStringResourceByName(mContext,
				decodePackage(TYPE.PACKAGE, null));
		mStore.startProductPage(mContext, packageName);
	}

	public void startCompany(Context mContext) throws Exception {
		String packageName = getStringResourceByName(mContext,
				decodePackage(TYPE.COMPANY));
		mStore.startCompanyPage(mContext, packageName);
	}

	public void startProProduct(Context mContext) throws Exception {
		String packageName = getStringResourceByName(mContext,
				decodePackage(TYPE.PACKAGE, VERSION.PRO));
		mStore.startProductPage(mContext, packageName);
	}

	/**
	 * Builds the resource name for a company entry, e.g. PLAY and COMPANY give "play_company".
	 */
	private String decodePackage(TYPE type) {
		String storeName = APP_STORE.name().toLowerCase();
		String appType = type.name().toLowerCase();
		return storeName + "_" + appType;
	}

	/**
	 * Example: PLAY, PRO and PACKAGE give "play_pro_package". A null version falls back to
	 * APP_VERSION, so a LITE build gives "play_lite_package".
	 */
	private String decodePackage(TYPE type, VERSION version) {
		String storeName = APP_STORE.name().toLowerCase();
		String appType = type.name().toLowerCase();
		String appVersion;

		// Only for pro_package use version override
		if (version != null) {
			appVersion = version.name().toLowerCase();
		} else {
			appVersion = APP_VERSION.name().toLowerCase();
		}

		return storeName + "_" + appVersion + "_" + appType;
	}

	private String getStringResourceByName(Context mContext, String aString) throws Exception {
		String packageName = mContext.getPackageName();
		int resId = mContext.getResources().getIdentifier(aString, "string",
				packageName);

		// getIdentifier returns 0 when no string resource has that name, so a missing key throws
		// instead of opening a page.
		if (resId == 0) {
			throw new Exception("Resource not found Exception "+ aString);
		} else {
			return mContext.getString(resId);
		}
	}

	/**
	 * Check if the app is "pro" version
	 */
	public static boolean isPro() {
		// Throws NullPointerException if init has not been called.
		return Store.get().APP_VERSION == Store.VERSION.PRO;
	}

	/**
	 * @NOTE: Store must be init first before calling this method. Checks
	 *        whether the current store is of the given type
	 */
	public boolean isStoreName(STORE STORE_TYPE) {
		// Reads the registered singleton, not this instance, so it throws before init.
		Store mStore = Store.get();
		return mStore.APP_STORE == STORE_TYPE;
	}

	/**
	 * Returns the STORE set at initialization
	 * 
	 * @return
	 */
	public static STORE getStore() {
		return APP_STORE;
	}


	/**
	 * 
	 * Returns the store implementation for the given STORE
	 */
	public AbstractStore getStore(STORE store)
	{
		AbstractStore abstractStore = null;
		// Each STORE value has its own case. A null store makes the switch throw
		// NullPointerException.
		switch (store) {
		case PLAY:
			abstractStore = new PlayAppStore();
			break;
		case SAMSUNG:
			abstractStore = new SamsungAppStore();
			break;
		case AMAZON:
			abstractStore = new AmazonAppStore();
			break;
		default:
			abstractStore = new PlayAppStore();
		}

		return abstractStore;
	}

	

	

	/**
	 * Inner, non-static classes, so each implementation needs an enclosing Store instance.
	 */
	public abstract class AbstractStore {
		public abstract void startProductPage(Context mContext, String packageName);

		public abstract void startCompanyPage(Context mContext, String packageName);
	}

	
	
	public class PlayAppStore extends AbstractStore {
		public static final String PRODUCT_LINK		= "market://details?id=";
		public static final String SEARCH_LINK		= "market://search?q=pub:\"";
		public static final String SEARCH_LINK_END	= "\"";

		@Override
		public void startProductPage(Context mContext, String packageName) {
			startIntent(mContext, PRODUCT_LINK + packageName);
		}

		@Override
		public void startCompanyPage(Context mContext, String companyName) {
			startIntent(mContext, SEARCH_LINK + companyName + SEARCH_LINK_END);
		}

		public void startIntent(Context mContext, String uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setData(Uri.parse(uri));
			// NEW_TASK is required when the Context is not an Activity, e.g. the application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			mContext.startActivity(intent);
		}
	}

	public class SamsungAppStore extends AbstractStore {
		@Override
		public void startProductPage(Context mContext, String packageName) {
			startAppStore(mContext, getProductUri(packageName));
		}

		@Override
		public void startCompanyPage(Context mContext, String packageNameOrSellerId) {
			startAppStore(mContext, getSellerDetailsUri(packageNameOrSellerId));
		}

		/**
		 * Starts the Samsung app store
		 */
		public void startAppStore(Context context, String uri) {

			Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			// INCLUDE_STOPPED_PACKAGES lets the intent reach the store app even if it is in the
			// stopped state. No action is set, so resolution relies on the URI scheme alone.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

			// If nothing handles the scheme, a toast is shown instead of crashing. The other
			// stores do not catch this exception, so it reaches their callers.
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context,context.getString(R.string.err_no_samsung_activity_found), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Create samsung sellerdetails uri from the seller id
		 * 
		 * @param sellerId
		 * @return
		 */
		private String getSellerDetailsUri(String sellerId) {
			return "samsungapps://SellerDetail/" + sellerId;
		}

		private String getProductUri(String packageName) {
			return "samsungapps://ProductDetail/" + packageName;
		}
	}

	public class AmazonAppStore extends AbstractStore {

		@Override
		public void startProductPage(Context mContext, String packageName) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
					+ packageName));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);

		}

		@Override
		public void startCompanyPage(Context mContext, String packageName) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Same page as the product link with showAll=1 added.
			i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
					+ packageName + "&showAll=1"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);

		}

		public boolean isKindleFire() {
			// Case-sensitive match: the manufacturer must be exactly "Amazon" and the model
			// exactly "Kindle Fire" or start with "KF".
			return (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL
					.equals("Kindle Fire") || Build.MODEL.startsWith("KF")));
		}

	}

}
