/*
 * Queries MediaStore for the bucket id and name of every image, or of every video when the type is
 * "video", and folds the rows into one BucketEntry per bucket, in name order.
 */
package com.obbemex.passportphoto.pictureselector;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the device's albums (MediaStore buckets) of one media type, "image" or "video".
 */
public class AlbumsProvider {
    /**
     * Any value other than "video" selects images.
     */
    private String type;

    public AlbumsProvider(String type) {
        this.type = type;
    }

    public static class BucketEntry {
        public long bucketId;
        public String bucketName;

        public BucketEntry(long bucketId, String bucketName) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
        }
    }

    /**
     * Each bucket once, ordered by name; null when there is none.
     */
    public BucketEntry[] getAlbumsPreHoneyComb(Activity activity) {
        Uri uri = "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        // Sorting by display name makes the rows, and so the albums, come in name order.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if (cursor == null) {
            return null;
        }

        // Insertion order keeps the name sort, and only the first row of each bucket id is stored.
        // Example: rows (7, A), (7, A), (9, B) give two entries, 7 then 9.
        Map<Long, String> buckets = new LinkedHashMap<Long, String>();
        while (cursor.moveToNext()) {
            if (!buckets.containsKey(cursor.getLong(0))) {
                buckets.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        cursor.close();
        // No rows give null rather than an empty array, just as a failed query does.
        if (buckets.isEmpty()) {
            return null;
        }

        BucketEntry[] albums = new BucketEntry[buckets.size()];
        int i = 0;
        for (Map.Entry<Long, String> e : buckets.entrySet()) {
            albums[i++] = new BucketEntry(e.getKey(), e.getValue());
        }
        return albums;
    }
}
