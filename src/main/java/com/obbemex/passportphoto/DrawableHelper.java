package com.obbemex.passportphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.obbemex.passportphoto.util.MemoryUtils;

/**
 * Loads image files into ImageViews through a memory cache or a background task. The Context must
 * be a FragmentActivity, or the constructor cast fails.
 */
public class DrawableHelper {

	private FragmentActivity mContext;
	private MemoryUtils memUtil;

	public DrawableHelper(Context ctx) {
		mContext = (FragmentActivity) ctx;
		memUtil = new MemoryUtils(mContext);
	}

	public void loadBitmap(String pathName, ImageView imageView,
			Bitmap mPlaceHolderBitmap, LruCache<String, Bitmap> mc) {
		// Does nothing when this view is already loading the same path.
		if (cancelPotentialWork(pathName, imageView)) {
			// Check in memory cache
			final Bitmap bitmap = memUtil.getBitmapFromMemCache(mc, pathName);
			if (bitmap != null) {
				// bitmap getting from memory cache
				imageView.setImageBitmap(bitmap);
			} else {
				// create a new task "BitmapWorkerTask" will load the bitmap
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
						mContext, mc);
				// create empty drawable and set on imageView while worker is
				// getting ready
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						mContext.getResources(), mPlaceHolderBitmap, task);
				// The placeholder drawable carries the task, so later calls can find and cancel it
				// through the view.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageDrawable(asyncDrawable);
				// start the execution of the task
				task.execute(pathName);
			}
		}
	}

	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * get the BitmapWorkerTask that contained in ImageView
	 */
	public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
}
