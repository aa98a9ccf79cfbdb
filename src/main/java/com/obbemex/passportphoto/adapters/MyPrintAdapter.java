/*
 * Backs a selectable photo grid with sticky headers. The constructor turns each timestamp into a
 * relative label, such as a recent week, a month name or a year, and collects the distinct labels
 * in order of first appearance as headers. Each cell's checkbox toggles the matching ImageItem's
 * state and adds or removes its path in a shared selection list, and every change rewrites the
 * action bar title with the count. Tapping a thumbnail opens the file in an external viewer.
 */
package com.obbemex.passportphoto.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.passportphoto.DrawableHelper;
import com.obbemex.passportphoto.ImageItem;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.JavaUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

public class MyPrintAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private AppCompatActivity mContext;
    private ArrayList<String> mPaths;
    private DrawableHelper mDrawableHelper;
    private LruCache<String, Bitmap> mMemoryCache;
    private LayoutInflater inflater;
    private ArrayList<String> mDateTaken;
    private ArrayList<String> uniqueHeaderList;
    private ArrayList<ImageItem> mImageItems;
    private Calendar currentCal;
    private ArrayList<String> filesSelected;

    @SuppressLint("SimpleDateFormat")
    public MyPrintAdapter(Context c, ArrayList<String> paths, ArrayList<Long> dateTaken
            , LruCache<String, Bitmap> mc, ArrayList<ImageItem> imageItems) {
        // The context must be an AppCompatActivity, because the selection methods read its support
        // action bar.
        mContext = (AppCompatActivity) c;
        mPaths = paths;
        mDateTaken = convertDatetoLabel(dateTaken);
        mMemoryCache = mc;
        mImageItems = imageItems;

        // The set only fixes the header list's starting capacity. The loop below does the real
        // de-duplication and keeps first-seen order, so labels RECENT, LAST WEEK, RECENT give the
        // headers RECENT then LAST WEEK.
        HashSet<String> noDupSet = new HashSet<>();
        for(int i=0; i<mDateTaken.size(); i++) {
            noDupSet.add(mDateTaken.get(i));
        }

        int count = noDupSet.size();
        uniqueHeaderList = new ArrayList<>(count);
        for(int k=0; k<mDateTaken.size(); k++) {
            if (!uniqueHeaderList.contains(mDateTaken.get(k))) {
                uniqueHeaderList.add(mDateTaken.get(k));
            }
        }
        filesSelected = new ArrayList<>();
        inflater = LayoutInflater.from(c);
    }

    /**
     * Returns the live list, so changes made by the caller and by this adapter affect each other.
     */
    public ArrayList<String> getFilesSelected() {
        return filesSelected;
    }

    public void clearFilesSelected() {
        filesSelected.clear();
        ActionBar actionBar = mContext.getSupportActionBar();
        // After the clear the title reads "0 Selected"; the activity must have a support action
        // bar or this call throws.
        actionBar.setTitle(Integer.toString(filesSelected.size()) + " Selected");
    }

    public void selectAllFiles() {
        // Clearing first stops paths that were already selected from being listed twice; every
        // path is then added in grid order.
        filesSelected.clear();
        for (int i=0; i<mPaths.size(); i++) {
            filesSelected.add(mPaths.get(i));
        }
        ActionBar actionBar = mContext.getSupportActionBar();
        actionBar.setTitle(Integer.toString(filesSelected.size()) + " Selected");
    }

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
        final ImageItem image = mImageItems.get(position);
        mDrawableHelper = new DrawableHelper(mContext);
        final ViewHolder vHolder;

        if (convertView == null) {
            vHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.gallery_item,null);
            vHolder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
            vHolder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder)convertView.getTag();
        }

        // Storing the position as the view id lets the thumbnail listener find which path to open
        // from the clicked view alone.
        vHolder.checkbox.setId(position);
        vHolder.imageview.setId(position);
        // A recycled cell gets a new listener that replaces the old one, so each click acts on the
        // item now shown. The item's stored state, not the checkbox, decides the direction: a
        // selected item is unchecked and its path removed, an unselected one is checked and its
        // path appended. The title is then recomputed from the list size, for example "3
        // Selected".
        vHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;

                if (image.getState()) {
                    cb.setChecked(false);
                    image.setState(false);
                    filesSelected.remove(image.getPath());
                    ActionBar actionBar = mContext.getSupportActionBar();
                    actionBar.setTitle(Integer.toString(
                            filesSelected.size()) + " Selected");
                } else {
                    cb.setChecked(true);
                    image.setState(true);
                    filesSelected.add(image.getPath());
                    ActionBar actionBar = mContext.getSupportActionBar();
                    actionBar.setTitle(Integer.toString(
                            filesSelected.size()) + " Selected");
                }
            }
        });

        vHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The path is made into a file URI and passed to any activity that handles
                // ACTION_VIEW for images.
                intent.setDataAndType(
                        Uri.parse("file://" + mPaths.get(id)), "image/*");
                mContext.startActivity(intent);
            }
        });

        // Setting the checkbox from the item state after the listeners are attached overwrites
        // whatever a recycled cell last showed.
        vHolder.checkbox.setChecked(image.getState());
        vHolder.id = position;

        Bitmap mBitmapPlaceholder;
        mBitmapPlaceholder = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.button_big_gallery);

        mDrawableHelper.loadBitmap(mPaths.get(position), vHolder.imageview,
                mBitmapPlaceholder, mMemoryCache);

        return convertView;
    }

    @Override
    public int getCountForHeader(int header) {
        // Counts every label equal to this header's label anywhere in the list, so two RECENT
        // entries give 2.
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
            convertView = inflater.inflate(R.layout.header_print, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header_print_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String headerText = "" + uniqueHeaderList.get(position);
        holder.text.setText(headerText);

        return convertView;
    }

    class ViewHolder {
        ImageView imageview;
        CheckBox checkbox;
        int id;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Maps each timestamp to one label, keeping input order, and compares each one with a single
     * current-time Calendar taken once per call.
     */
    @SuppressLint("SimpleDateFormat")
    private ArrayList<String> convertDatetoLabel(ArrayList<Long> iDate) {
        ArrayList<String> sDate = new ArrayList<>(iDate.size());

        currentCal = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

        for (int i=0; i<iDate.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(iDate.get(i));

            int year = calendar.get(Calendar.YEAR);
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            int month = calendar.get(Calendar.MONTH);

            int cYear = currentCal.get(Calendar.YEAR);
            int cWeek = currentCal.get(Calendar.WEEK_OF_YEAR);
            int cMonth = currentCal.get(Calendar.MONTH);

            // The checks run in order and the first match wins. If the current week is 20 in the
            // same year, week 20 gives RECENT, 19 LAST WEEK, 18 TWO WEEKS AGO and 17 THREE WEEKS
            // AGO. The previous-month test runs before FOUR WEEKS AGO, so a week 16 photo taken
            // last month is labelled PREVIOUS MONTH.
            if (year == cYear) {
                if (week == cWeek) {
                    sDate.add(i, "RECENT");
                } else if (week == cWeek-1) {
                    sDate.add(i, "LAST WEEK");
                } else if (week == cWeek-2) {
                    sDate.add(i, "TWO WEEKS AGO");
                } else if (week == cWeek-3) {
                    sDate.add(i, "THREE WEEKS AGO");
                } else if (month == cMonth-1) {
                    sDate.add(i, "PREVIOUS MONTH");
                } else if (week == cWeek-4) {
                    sDate.add(i, "FOUR WEEKS AGO");
                } else {
                    // Older photos from the current year get a month name from JavaUtils, which is
                    // given the zero-based Calendar month.
                    sDate.add(i, JavaUtils.convertIntToMonth(month, mContext));
                }
            } else {
                // Photos from any other year are grouped under the year number alone.
                sDate.add(i, Integer.toString(year));
            }
        }
        return sDate;
    }
}
