/*
 * Supplies square thumbnails for a grid of image paths. Each thumbnail is loaded through
 * DrawableHelper with a placeholder and a shared bitmap cache.
 */
package com.obbemex.passportphoto.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbemex.passportphoto.DrawableHelper;
import com.obbemex.passportphoto.R;

public class MySelectionAdapter extends BaseAdapter {

    private FragmentActivity mContext;
    private String[] mPaths;
    private DrawableHelper mDrawableHelper;
    private LruCache<String, Bitmap> mMemoryCache;

    public MySelectionAdapter(Context c, String[] paths, LruCache<String, Bitmap> mc) {
        // The context must be a FragmentActivity or this cast throws. The path array is kept by
        // reference.
        mContext = (FragmentActivity) c;
        mPaths = paths;
        mMemoryCache = mc;
    }

    public int getCount() {
        return mPaths.length;
    }

    public Object getItem(int position) {
        return mPaths[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        mDrawableHelper = new DrawableHelper(mContext);

        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            int paramDimen = (int)mContext.getResources().getDimension(R.dimen.galleryImageSize);
            imageView = new ImageView(mContext);

            // getDimension returns pixels as a float, and the cast drops any fraction. The same
            // value sets both width and height, which gives a square cell.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(paramDimen, paramDimen);
            imageView.setLayoutParams(param);
        } else {
            // A recycled view can be cast straight to ImageView because this adapter never returns
            // any other kind of view.
            imageView = (ImageView)convertView;
        }

        Bitmap mBitmapPlaceholder;
        // The placeholder is decoded again on every call and handed to the helper together with
        // the path, the target view and the shared cache.
        mBitmapPlaceholder = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.button_big_gallery);

        mDrawableHelper.loadBitmap(mPaths[position], imageView,
                mBitmapPlaceholder, mMemoryCache);

        return imageView;
    }
}
