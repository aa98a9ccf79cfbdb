/*
 * Groups stateless static helpers in nested classes. They cover storage path checks against the
 * primary external storage directory, a thumbnail size worked out from the screen size and grid
 * columns, a media-scan request for the files in one folder, and app version and API level
 * queries.
 */
package com.obbemex.passportphoto.pictureselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;

public class Utils {
	

	static public class Storage {
		/**
		 * A plain prefix test of the path string against the primary external storage directory.
		 */
		public static boolean isPrimaryStorage(String inFile) {
			return inFile.startsWith(Environment.getExternalStorageDirectory().toString());
		}

		/**
		 * True when the absolute path does not start with the primary external storage directory.
		 */
		public static boolean isSecondaryStorage(File inFile) {
			boolean out = false;
			
			String file = inFile.getAbsolutePath();

			if (!file.startsWith(Environment.getExternalStorageDirectory().toString())) {
				out = true;
			}

			return out;
		}
	}

	static public class Image {

		@SuppressLint("NewApi")
		public static int getThumbnailsSizeByNoOfGrid(Context context, int landCol, int potCol) {
			Point size = new Point();
			DisplayMetrics metrics = new DisplayMetrics();

			int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
			// Older API levels lack Display.getSize, and this branch casts context to
			// FragmentActivity.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display	= ((FragmentActivity) context).getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
				SCREEN_WIDTH   = display.getWidth();
				SCREEN_HEIGHT  = display.getHeight();
			} else {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				display.getMetrics(metrics);
				display.getSize(size);
				SCREEN_WIDTH = size.x;
				SCREEN_HEIGHT = size.y;
			}

			int X = 0, Y = 0;

			if(SCREEN_WIDTH >= SCREEN_HEIGHT) {
				X = SCREEN_WIDTH / landCol;
				Y = SCREEN_HEIGHT / potCol;
			} else {
				X = SCREEN_HEIGHT / landCol;
				Y = SCREEN_WIDTH / potCol;
			}

			return Math.max(X, Y);
		}
	}

	static public class Media {
		public static void sendScanMediaBroadcast(Context ctx, String pathToScan) {
			scanMediaBroadcast(ctx, pathToScan);
		}

		/**
		 * Scans only plain files directly inside pathToScan; subfolders are not entered. listFiles
		 * returns null when the path is not a readable directory, and then nothing is scanned.
		 */
		public static void scanMediaBroadcast(Context ctx, String pathToScan) {
			File file = new File(pathToScan);
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File file) {
					return file.isFile();
				}
			};
			File[] files = file.listFiles(fileFilter);
			if (files == null) {
				return;
			}
			
			String fileArr[] = new String[files.length];
			
			for( int i = 0 ; i < files.length ; i ++)  
				fileArr[i] = files[i].getAbsolutePath(); 
		
			// MediaScannerConnection.scanFile runs asynchronously; the callback only logs each
			// path and resulting Uri, so callers get no completion signal.
			MediaScannerConnection.scanFile(ctx, fileArr, null,  
					new MediaScannerConnection.OnScanCompletedListener() {  
				public void onScanCompleted(String path, Uri uri) {  
					Log.d("", "path: " + path);
					Log.d("", "Uri: " + uri);
				}  
			});  

		}
	}

	public static class Version {
		public static boolean isKitkat() {
			return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;	
		}

		public static boolean isHoneyComb() {
			return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}

		/**
		 * Returns null when the package manager cannot find this app's own package.
		 */
		public static String getVersionName(Context ctx) {
			PackageInfo pInfo;
			String versionName = null;
			try {
				pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionName;
		}

		/**
		 * Boxed Integer, so the same null result can signal a failed lookup.
		 */
		public static Integer getVersionCode(Context ctx) { 
			PackageInfo pInfo;
			Integer versionCode = null;
			try {
				pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				versionCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionCode;
		}
	}

	public static final int SHORTEN_COUNT = 15;

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}

}
