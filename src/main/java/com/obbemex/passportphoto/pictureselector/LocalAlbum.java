/*
 * Reads the id, file path and orientation of every image in one MediaStore bucket, or of every
 * video when the type is "video", ordered by date taken. Each row is wrapped in an ImageItem.
 */
package com.obbemex.passportphoto.pictureselector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The images (or videos) of one MediaStore bucket. Bucket 0 names no album: it has no files.
 */
public class LocalAlbum {
    private Context context;
    private String type;
    private int bucketId;
    private boolean newestFirst;

    public LocalAlbum(Context context, String type, int bucketId, boolean newestFirst,
            String bucketName) {
        this.context = context;
        this.type = type;
        this.bucketId = bucketId;
        this.newestFirst = newestFirst;
    }

    /**
     * Each call queries MediaStore afresh; nothing is cached.
     */
    public ArrayList<ImageItem> getFiles() {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        Uri uri = "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION };
        // The bucket id is passed as a selection argument, and newestFirst chooses descending date
        // order.
        Cursor cursor = context.getContentResolver().query(uri, projection,
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { String.valueOf(bucketId) },
                MediaStore.Images.Media.DATE_TAKEN + (newestFirst ? " DESC" : " ASC"));
        // A failed query gives an empty list, not null.
        if (cursor == null) {
            return items;
        }

        while (cursor.moveToNext()) {
            // Columns 0, 1 and 2 follow the projection order: id, path and orientation.
            ImageItem item = new ImageItem(cursor.getString(0), cursor.getString(1));
            item.setOrientation(cursor.getInt(2));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
