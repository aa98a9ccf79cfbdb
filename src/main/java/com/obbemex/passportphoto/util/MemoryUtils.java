package com.obbemex.passportphoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

/**
 * Contains methods to handle memory
 */
public class MemoryUtils {

	private FragmentActivity mContext;
	private PictureUtils picUtil;

	/**
	 * Contains methods to handle memory
	 * 
	 * @param context
	 */
	public MemoryUtils(Context context) {
		// The context must be a FragmentActivity, or this cast throws.
		mContext = (FragmentActivity) context;
		picUtil = new PictureUtils(mContext);

	}


	public LruCache<String, Bitmap> getMemoryCache() {

		// Get max available VM memory, exceeding this amount will throw an OutOfMemory exception. Stored in kilobytes
		// as LruCache takes an int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;

		// Sizes are in kilobytes to match cacheSize; a 64 MB heap gives 65536 KB and an 8192 KB
		// cache. Each call builds a new, empty cache.
		return new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than number of items.
				return picUtil.getSizeInBytes(bitmap) / 1024;
			}
		};
	}

	public void addBitmapToMemoryCache(LruCache<String, Bitmap> mc, String key, Bitmap bitmap) {
		// An entry already cached under the key is never replaced.
		if (getBitmapFromMemCache(mc, key) == null) {

			if (mc != null && key != null && bitmap != null) {
				mc.put(key, bitmap);
			} else {
				mc.remove(key);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(LruCache<String, Bitmap> mc, String key) {

		return mc.get(key);
	}

}
