/*
 * Decodes an image file off the UI thread and caches the bitmap. It shows the bitmap in an
 * ImageView only if that view is still tied to this task. doInBackground takes the file path as
 * its first parameter, decodes it through PictureUtils with fixed size arguments, and stores the
 * result in the shared LruCache keyed by the path. onPostExecute then checks for cancellation, the
 * weak view reference, and the task DrawableHelper finds on the view before it sets the bitmap.
 */
package com.obbemex.passportphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.obbemex.passportphoto.util.MemoryUtils;
import com.obbemex.passportphoto.util.PictureUtils;

import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously process the image.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private PictureUtils mPicUtils;
	private FragmentActivity mContext;
	int orientation;
	String data = "";
	private MemoryUtils memUtil;
	private LruCache<String, Bitmap> mMemoryCache;

	public BitmapWorkerTask(ImageView imageView, Context ctx,
			LruCache<String, Bitmap> mc) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		imageViewReference = new WeakReference<ImageView>(imageView);
		// This cast throws ClassCastException unless ctx is a FragmentActivity.
		mContext = (FragmentActivity) ctx;
		mPicUtils = new PictureUtils(mContext);
		memUtil = new MemoryUtils(mContext);
		mMemoryCache = mc;
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];

		Bitmap bitmap = mPicUtils.decodeSampledBitmapFromFile(data, 0, 100,
				100);
		memUtil.addBitmapToMemoryCache(mMemoryCache, String.valueOf(params[0]),
				bitmap);
		return bitmap;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = DrawableHelper
					.getBitmapWorkerTask(imageView);
			// A view may have been handed to a newer task by now. Matching this task against the
			// one found on the view keeps a stale result from overwriting the newer image.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
