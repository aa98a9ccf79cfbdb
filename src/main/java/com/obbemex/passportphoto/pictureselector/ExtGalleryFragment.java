/*
 * Shows the images of one media bucket in a grid and, when a cell is tapped, sets that image's
 * path and orientation as the host activity's RESULT_OK result and finishes the activity. The
 * bucket id and name come from the constructor or setAlbum and survive recreation through the
 * saved Bundle. setup, run from onCreateView, builds the LocalAlbum and wires the grid;
 * onActivityCreated then fills the adapter. A PhotoRetainedFragment stored under RETAINED_TAG
 * carries the loaded ImageItem list across configuration changes, so onActivityCreated queries the
 * album only when no retained fragment exists. setAlbum switches buckets later by rebuilding the
 * album and pushing the new list into the existing adapter.
 */
package com.obbemex.passportphoto.pictureselector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.PictureUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ExtGalleryFragment extends Fragment {

    private GridView gv;
    private ProgressDialog pd;
    private ImageAdapter adapter;
    private PictureUtils picUtil;
    /**
     * Zero until a bucket is set by the constructor, setAlbum or restored state; it is narrowed to
     * int when passed to LocalAlbum.
     */
    private long bucketId = 0;
    private String bucketName = "";
    private View mView;
    /**
     * The list the grid shows; the click listener indexes it by grid position, so it must stay the
     * same list the adapter holds.
     */
    private ArrayList<ImageItem> items;
    private PhotoRetainedFragment mWorkFragment;
    private LocalAlbum lAlbum;

    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_NAME = "bucket_name";
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into items because the adapter serves this same list in
            // the same order.
            ImageItem item = items.get(position);
            Intent intentResult = new Intent();
            intentResult.putExtra("com.obbemex.passport.extra_string", item.getPath());
            intentResult.putExtra("com.obbemex.passport.extra_int", item.getOrientation());
            getActivity().setResult(Activity.RESULT_OK, intentResult);
            getActivity().finish();
        }

    };

    public ExtGalleryFragment() {
    }

    /**
     * Lets a caller preselect a bucket; the framework recreates fragments through the empty
     * constructor, so these values are also written in onSaveInstanceState.
     */
    public ExtGalleryFragment(long bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        picUtil = new PictureUtils(getActivity());

        // Restores the bucket after recreation, when the empty constructor has left the defaults
        // in place.
        if (savedInstanceState != null) {
            bucketId = savedInstanceState.getLong(BUCKET_ID);
            bucketName = savedInstanceState.getString(BUCKET_NAME);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        mWorkFragment = (PhotoRetainedFragment)
                fm.findFragmentByTag(RETAINED_TAG);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mWorkFragment == null) {
            mWorkFragment = new PhotoRetainedFragment();
            mWorkFragment.setTargetFragment(this, 0);
            fm.beginTransaction()
                    .add(mWorkFragment, RETAINED_TAG)
                    .commit();
            // On first start the album is queried here; lAlbum already exists because setup ran
            // during onCreateView, which precedes this callback.
            items = lAlbum.getFiles();
        } else {
            // The retained Fragment holds the image list; reuse it.
            items = mWorkFragment.getImageItems();
        }

        // The adapter keeps its own reference to the list, and refresh later replaces both
        // references through changeData.
        adapter = new ImageAdapter(items);
        gv.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUCKET_NAME, bucketName);
        outState.putLong(BUCKET_ID, bucketId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.import_photo_layout, null);

        ViewGroup adParent = (ViewGroup) mView.findViewById(R.id.import_rootView);

        MyBannerAd ad = new MyBannerAd(mView, getActivity().getApplicationContext());
        ad.loadAd();

        // Read here as well as in onCreate so that setup builds LocalAlbum from the restored
        // bucket rather than the defaults.
        if (savedInstanceState != null) {
            bucketName = savedInstanceState.getString(BUCKET_NAME);
            bucketId = savedInstanceState.getLong(BUCKET_ID);
        }

        setup();
        // Created once per view; getProgressDialog sets it to a non-cancelable horizontal bar each
        // time it is handed out.
        pd = new ProgressDialog(getActivity());
        return mView;
    }

    private void setup() {
        gv = (GridView) mView.findViewById(R.id.galleryGrid);

        lAlbum = new LocalAlbum(getActivity(), "image", (int) bucketId, true, bucketName);
        gv.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Lets the host skip reloading when the spinner reselects the bucket already shown.
     */
    public boolean isMatch(long bucketId) {
        return this.bucketId == bucketId;
    }

    public void setAlbum(long bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        lAlbum = new LocalAlbum(getActivity(), "image", (int) bucketId, true, bucketName);
        refresh();
    }

    /**
     * Needs adapter, which exists only after onActivityCreated; items and the adapter's list are
     * replaced together so clicks and cells stay aligned.
     */
    private void refresh() {
        items = lAlbum.getFiles();
        adapter.changeData(items);
    }

    @Override
    public void onDestroy() {
        // Store the image list in the retained Fragment so
        // it can be reused on a configuration change.
        mWorkFragment.setImageItems(items);
        super.onDestroy();
    }

    public ProgressDialog getProgressDialog() {
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        return pd;
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ImageItem> items;

        public ImageAdapter(ArrayList<ImageItem> items) {
            this.items = items;
            this.inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public void changeData(ArrayList<ImageItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            ExtGalleryFragment.Tag tag;

            // View holder pattern: a fresh cell stores its child views in a Tag set on the outer
            // checkable layout, and that layout is the view returned, so a recycled convertView
            // already carries the Tag.
            if (convertView == null) {
                tag = new ExtGalleryFragment.Tag();
                View v = inflater.inflate(R.layout.import_cell, null);
                tag.layout = (CheckableRelativeLayout) v.findViewById(R.id.checkable);
                View layout = tag.layout;
                tag.iv = (ImageView) v.findViewById(R.id.image);
                tag.chkImage = (ImageView) v.findViewById(R.id.check);

                ViewGroup.LayoutParams params = tag.chkImage.getLayoutParams();
                tag.chkImage.setLayoutParams(params);
                layout.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }

            ImageItem item = items.get(pos);
            // The check mark is always hidden, because a tap returns the image at once instead of
            // toggling a selection.
            tag.chkImage.setVisibility(View.GONE);
            // Picasso loads from the file path and shows the placeholder meanwhile, while fit with
            // centerCrop scales the bitmap to the ImageView bounds; targeting a recycled ImageView
            // again replaces its pending load.
            Picasso.with(getActivity()).load(new File(item.getPath())).placeholder(R.drawable.ic_pic).centerCrop()
                    .fit().into(tag.iv);

            return tag.layout;
        }
    }

    /**
     * Holds one grid cell's views and is kept as the view tag of that cell's layout.
     */
    public static class Tag {
        public ImageView chkImage;
        public ImageView iv;
        public CheckableRelativeLayout layout;
    }

    private static final String RETAINED_TAG = "PHOTO_RETAINED_FRAGMENT";

    /**
     * Headless fragment using setRetainInstance, so the same instance and its imageItems field
     * outlive activity recreation.
     */
    public static class PhotoRetainedFragment extends Fragment {

        // Image list retained across configuration changes.
        private ArrayList<ImageItem> imageItems;

        public PhotoRetainedFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Tell the framework to try to keep this fragment around
            // during a configuration change.
            setRetainInstance(true);
        }

        public void setImageItems(ArrayList<ImageItem> imageItems) {
            this.imageItems = imageItems;
        }

        public ArrayList<ImageItem> getImageItems() {
            return this.imageItems;
        }
    }
}
