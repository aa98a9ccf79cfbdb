package com.obbemex.passportphoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import android.widget.Toast;

/**
 * Camera callback that stores the captured JPEG bytes and records the file name on the Photo only
 * when both the write and the close succeed.
 */
public class PicturePreview implements Camera.PictureCallback {

	public static final int	MEDIA_TYPE_IMAGE		= 1;
	
	public static String	TAG						= PicturePreview.class.getName();

	private Context			mContext;

	private Photo			mPhoto;

	/**
	 * Filename used for saving the picture data as a file
	 */
	private String			mFileName;
	
	private ArrayList<String>	mFilesToScan;

	public PicturePreview(Context ctx, Photo photo) {
		mContext = ctx;
		mPhoto = photo;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		// No name without the pictures folder: nothing is written.
		if (pictureFile == null) {
			return;
		}
		// openFileOutput accepts a bare name without separators, so only the name part is kept and
		// the data goes to the app's private files directory. Names have one-second resolution
		// (IMG_yyyyMMdd_HHmmss.jpg), so two shots in the same second share a name and MODE_PRIVATE
		// overwrites the first.
		mFileName = pictureFile.getName();
		FileOutputStream os = null;
		boolean success = true;
		try {
			os = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			os.write(data);
		} catch (Exception e) {
			Log.e(TAG, "Error writing to file " + mFileName, e);
			success = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					Log.e(TAG, "Error closing file " + mFileName, e);
					// A failed close also counts as failure, since buffered bytes may not have
					// reached the file.
					success = false;
				}
			}
		}
		
		// On failure mPhoto keeps whatever filename it had before.
		if(success) {
			Log.i(TAG, "JPEG saved at " + pictureFile.getAbsolutePath());
			mPhoto.setFilename(pictureFile.getName());
		}
	}

	/**
	 * Create a File for saving an image
	 */
	@SuppressLint("SimpleDateFormat")
	private File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory((Environment.DIRECTORY_PICTURES)), "PassportPhotos");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null when the directory cannot be created.
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = null;
		// Any type other than MEDIA_TYPE_IMAGE yields null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}

		return mediaFile;
	}
	
	/**
	 * Scan a media file. This makes the file appear as a photo in Gallery
	 */
	private void scanMedia(String path) {
		MediaScannerConnection.scanFile(mContext,
				new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "Media scan completed.", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	private void addToScanList(String path) {
		// The list is created lazily. Duplicates are kept, so the same path added twice is scanned
		// twice.
		if(mFilesToScan == null) {
			mFilesToScan = new ArrayList<String>();
		}
		
		mFilesToScan.add(path);
	}

	/**
	 * Scan the file that was saved as a photo in gallery.
	 */
	private void scanMediaFiles() {
		if(mFilesToScan != null && !mFilesToScan.isEmpty()) {
			for(String path :mFilesToScan) {
				scanMedia(path);
			}
			// scanFile only queues the work, so clearing here does not cancel scans already
			// requested.
			mFilesToScan.clear();
		} else {
			Log.e(TAG, "Media scan requested when nothing to scan");
		}
	}
}
