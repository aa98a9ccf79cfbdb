/*
 * Feeds a sticky-header photo grid. Each cell loads one image path through DrawableHelper into a
 * shared bitmap cache, and shows a check overlay taken from the matching ImageItem's state. Cells
 * use the same position to index both the path list and the ImageItem list, so the two lists must
 * line up one to one. Headers come from a caller-supplied list of distinct labels, and each
 * header's cell count is the number of date labels equal to that label.
 */
package com.obbemex.passportphoto.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.passportphoto.DrawableHelper;
import com.obbemex.passportphoto.ImageItem;
import com.obbemex.passportphoto.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class MyGalleryAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private FragmentActivity mContext;
    private ArrayList<String> mPaths;
    private DrawableHelper mDrawableHelper;
    private LruCache<String, Bitmap> mMemoryCache;
    private LayoutInflater inflater;
    private ArrayList<String> mDateTaken;
    private ArrayList<String> uniqueHeaderList;
    private ArrayList<ImageItem> mImageItems;

    @SuppressLint("SimpleDateFormat")
    public MyGalleryAdapter(Context c, ArrayList<String> paths, ArrayList<String> dateTaken
            , ArrayList<String> uniqueHeader, LruCache<String, Bitmap> mc, ArrayList<ImageItem> imageItems) {
        // The context must be a FragmentActivity or this cast throws. The lists are kept by
        // reference, so later changes made by the caller show through here.
        mContext = (FragmentActivity) c;
        mPaths = paths;
        mDateTaken = dateTaken;
        uniqueHeaderList = uniqueHeader;
        mMemoryCache = mc;
        mImageItems = imageItems;
        inflater = LayoutInflater.from(c);
    }

    /**
     * The count comes from the path list alone, so the ImageItem list must hold at least as many
     * entries or getView throws.
     */
    public int getCount() {
        return mPaths.size();
    }

    public Object getItem(int position) {
        return mPaths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItem image = mImageItems.get(position);
        // A new helper is built on every call and overwrites the field, always tied to the same
        // activity.
        mDrawableHelper = new DrawableHelper(mContext);
        ViewHolder vHolder;

        // Only a freshly inflated cell gets a new holder; a recycled cell brings back the holder
        // stored in its tag.
        if (convertView == null) {
            vHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.gallery_cell,null);
            vHolder.imageview = (ImageView) convertView.findViewById(R.id.galleryImage);
            vHolder.checked = (ImageView)convertView.findViewById(R.id.galleryCheckImage);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder)convertView.getTag();
        }

        if (image.getState()) {
            vHolder.checked.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the overlay's space, so the cell does not change
            // size when the state flips.
            vHolder.checked.setVisibility(View.INVISIBLE);
        }

        Bitmap mBitmapPlaceholder;
        // The placeholder is decoded from resources again on every call and handed to the helper
        // along with the path, target view and shared cache.
        mBitmapPlaceholder = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.button_big_gallery);

        mDrawableHelper.loadBitmap(mPaths.get(position), vHolder.imageview,
                mBitmapPlaceholder, mMemoryCache);

        return convertView;
    }

    @Override
    public int getCountForHeader(int header) {
        // Counts every date label equal to this header's label; with labels A, A, B and header 0
        // being A, the result is 2.
        return Collections.frequency(mDateTaken, uniqueHeaderList.get(header));
    }

    @Override
    public int getNumHeaders() {
        return uniqueHeaderList.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_gallery, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header_gallery_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Joining with an empty string turns a null label into the text "null" rather than
        // throwing.
        String headerText = "" + uniqueHeaderList.get(position);
        holder.text.setText(headerText);

        return convertView;
    }

    class ViewHolder {

        ImageView imageview;
        ImageView checked;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
