/*
 * Opens an app store page for the app's product or its publisher, for one of three stores, through
 * a process-wide Store singleton. init or reinit fixes the store and the app's version (LITE or
 * PRO). The static start methods then go through get(), which throws if neither has run. The store
 * choice picks an inner AbstractStore that turns a package or seller name into a store intent. The
 * start methods without a name argument read that name from a string resource whose name is built
 * from store, version and type.
 */
package com.obbemex.library.apprater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class Store {

	/**
	 * Shared instance read by the static methods; it is null until init or reinit runs.
	 */
	private static Store sSTORE = null;

	private AbstractStore mStore;
	private VERSION APP_VERSION;
	private STORE APP_STORE;

	public enum VERSION {
		PRO, LITE
	}

	public enum STORE {
		PLAY, SAMSUNG, AMAZON
	}
	
	public enum TYPE {
		PACKAGE, COMPANY
	}

	/**
	 * The store implementation is chosen here once, so a Store never changes its store after
	 * construction.
	 */
	public Store(VERSION version, STORE store) {
		this.APP_VERSION = version;
		this.APP_STORE = store;
		this.mStore = getStore(this.APP_STORE);
	}

	/**
	 * Later calls return the existing instance and ignore their arguments; reinit is the way to
	 * switch store or version.
	 */
	public static Store init(VERSION version, STORE store) {
		if (sSTORE == null) {
			reinit(version, store);
		}
		return sSTORE;
	}

	public static void reinit(VERSION version, STORE store) {
		sSTORE = new Store(version, store);
	}

	public VERSION getVersion() {
		return this.APP_VERSION;
	}

	public static Store get() {
		if (sSTORE == null) {
			throw new NullPointerException("Store is not initialized");
		}
		return sSTORE;
	}

	/**
	 * These overloads take the name directly and skip the resource lookup.
	 */
	public static void startProductPage(Context context, String packageName) throws Exception {
		get().startProduct(context, packageName);
	}

	public static void startCompanyPage(Context context, String packageName) throws Exception {
		get().startCompany(context, packageName);
	}

	public static void startProductPage(Context context) throws Exception {
		get().startProduct(context);
	}
	
	public static void startCompanyPage(Context context) throws Exception {
		get().startCompany(context);
	}
	
	public static void startProProductPage(Context context) throws Exception {
		get().startProProduct(context);
	}

	/**
	 * Returns a new, separate instance and leaves the shared one untouched.
	 */
	public static Store get(VERSION version, STORE store) {
		return new Store(version, store);
	}

	public void startProduct(Context context, String packageName) {
		mStore.startProductPage(context, packageName);
	}

	public void startCompany(Context context, String packageName) {
		mStore.startCompanyPage(context, packageName);
	}

	public void startProduct(Context context) throws Exception {
		// With a null version decodePackage uses the app's own, so PLAY with LITE reads the
		// resource play_lite_package.
		String packageName = getStringResourceByName(context, decodePackage(TYPE.PACKAGE, null));
		mStore.startProductPage(context, packageName);
	}

	public void startCompany(Context context) throws Exception {
		// Company names carry no version, so PLAY reads play_company.
		String packageName = getStringResourceByName(context, decodePackage(TYPE.COMPANY));
		mStore.startCompanyPage(context, packageName);
	}
	
	/**
	 * Always reads the PRO package resource, e.g. play_pro_package, whatever the app's own version
	 * is.
	 */
	public void startProProduct(Context context) throws Exception {
		String packageName = getStringResourceByName(context, decodePackage(TYPE.PACKAGE, VERSION.PRO));
		mStore.startProductPage(context, packageName);
	}
	
	// Builds a string resource name such as "play_company"
	private String decodePackage(TYPE type) {
		String storeName = APP_STORE.name().toLowerCase();
		String appType = type.name().toLowerCase();
		return storeName + "_" + appType;
	}

	// Builds a string resource name such as "play_lite_package"; a null version uses the app's own
	private String decodePackage(TYPE type, VERSION version) {
		String storeName = APP_STORE.name().toLowerCase();
		String appType = type.name().toLowerCase();
		String appVersion;
		if (version != null) {
			appVersion = version.name().toLowerCase();
		} else {
			appVersion = APP_VERSION.name().toLowerCase();
		}
		return storeName + "_" + appVersion + "_" + appType;
	}

	/**
	 * Unlike the AdsHelper lookup, a missing resource raises a plain Exception here, which the
	 * start methods pass on to their callers.
	 */
	private String getStringResourceByName(Context context, String aString) throws Exception {
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		if (resId == 0) {
			throw new Exception("Resource not found Exception " + aString);
		}
		return context.getString(resId);
	}

	/**
	 * Goes through get(), so it throws if no Store has been initialized.
	 */
	public static boolean isPro() {
		return get().APP_VERSION == VERSION.PRO;
	}
	
	public boolean isStoreName(STORE STORE_TYPE) {
		return APP_STORE == STORE_TYPE;
	}

	public STORE getStore() {
		return APP_STORE;
	}

	public AbstractStore getStore(STORE store) {

		AbstractStore abstractStore;

		// All three constants are handled above, and default falls back to PlayAppStore.
		switch (store) {
		case AMAZON:
			abstractStore = new AmazonAppStore();
			break;
		case PLAY:
			abstractStore = new PlayAppStore();
			break;
		case SAMSUNG:
			abstractStore = new SamsungAppStore();
			break;
		default:
			abstractStore = new PlayAppStore();
			break;
		}
		return abstractStore;
	}

	/**
	 * These are inner, non-static classes, so each implementation is tied to the Store that
	 * created it.
	 */
	public abstract class AbstractStore {
		public abstract void startProductPage(Context context, String packageName);

		public abstract void startCompanyPage(Context context, String packageName);
	}
	
	public class SamsungAppStore extends AbstractStore {

		@Override
		public void startProductPage(Context context, String packageName) {
			startAppStore(context, getProductUri(packageName));
		}

		@Override
		public void startCompanyPage(Context context, String packageNameOrSellerId) {
			startAppStore(context, getSellerDetailsUri(packageNameOrSellerId));
		}

		public void startAppStore(Context context, String uri) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			// NEW_TASK is needed when starting from a non-activity context. Any failure to start
			// is caught and shown as a toast rather than thrown.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.err_no_samsung_activity_found), Toast.LENGTH_LONG)
						.show();
			}
		}

		private String getSellerDetailsUri(String sellerId) {
			return "samsungapps://SellerDetail/" + sellerId;
		}

		private String getProductUri(String packageName) {
			return "samsungapps://ProductDetail/" + packageName;
		}
	}
	
	public class PlayAppStore extends AbstractStore {

		/**
		 * A company search wraps the name in quotes, so companyName X yields a search for pub:"X".
		 */
		public static final String SEARCH_LINK = "market://search?q=pub:\"";
		public static final String PRODUCT_LINK = "market://details?id=";
		public static final String SEARCH_LINK_END = "\"";

		@Override
		public void startProductPage(Context context, String packageName) {
			startIntent(context, PRODUCT_LINK + packageName);
		}

		@Override
		public void startCompanyPage(Context context, String companyName) {
			startIntent(context, SEARCH_LINK + companyName + SEARCH_LINK_END);
		}
		
		public void startIntent(Context context, String uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Unlike startAppStore in SamsungAppStore, a missing handler here throws
			// ActivityNotFoundException to the caller.
			context.startActivity(intent);
		}
	}
	
	public class AmazonAppStore extends AbstractStore {

		@Override
		public void startProductPage(Context context, String packageName) {
			Intent viewOurOtherApp = new Intent(Intent.ACTION_VIEW);
			// The product query takes the package name; the company variant below adds showAll=1
			// to the same query.
			viewOurOtherApp.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
			viewOurOtherApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewOurOtherApp);
		}

		@Override
		public void startCompanyPage(Context context, String packageName) {
			Intent viewOurOtherApp = new Intent(Intent.ACTION_VIEW);
			viewOurOtherApp.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" 
					+ packageName + "&showAll=1"));
			viewOurOtherApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewOurOtherApp);
		}

		public boolean isKindleFire() {
			return Build.MANUFACTURER.equals("Amazon")
					&& (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
		}
	}
}
