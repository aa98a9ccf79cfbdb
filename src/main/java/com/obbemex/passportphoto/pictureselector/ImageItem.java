/*
 * Holds one image found in an album: an id, the file path, an optional thumbnail path, an
 * orientation value and a checked flag, each read and written through plain getters and setters.
 * ExtGalleryFragment loads a cell from the path and returns both path and orientation when the
 * image is picked. The constructor sets only the id and path, so orientation starts at 0 and the
 * other fields at null or false.
 */
package com.obbemex.passportphoto.pictureselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obbemex.passportphoto.R;

public class ImageItem {
    private boolean isChecked;
    private String _id;
    private String path;
    private String thumbPath;
    private int orientation;

    public ImageItem(String _id, String path) {
        this._id = _id;
        this.path = path;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    /**
     * Returns the larger of two cell widths: the long screen edge divided by the landscape column
     * count, and the short edge divided by the portrait count. Example: a 1080 by 1920 portrait
     * screen with 4 landscape and 3 portrait columns gives X = 1920 / 4 = 480 and Y = 1080 / 3 =
     * 360, so 480. Both column resources must be non-zero.
     */
    @SuppressLint("NewApi")
    private int getThumbnailSize(Context context) {
        Point size = new Point();
        DisplayMetrics metrics = new DisplayMetrics();

        int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
        // Below API 13 Display.getSize is unavailable, so the size comes from getWidth and
        // getHeight, and this branch needs the context to be an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display	= ((Activity)context).getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            SCREEN_WIDTH   = display.getWidth();
            SCREEN_HEIGHT  = display.getHeight();
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            display.getSize(size);
            SCREEN_WIDTH   = size.x;
            SCREEN_HEIGHT  = size.y;
        }

        int landCol = context.getResources().getInteger(R.integer.grid_col_num_land);
        int potCol = context.getResources().getInteger(R.integer.grid_col_num_potrait);

        int X = 0, Y = 0;

        if(SCREEN_WIDTH >= SCREEN_HEIGHT) {
            X = SCREEN_WIDTH / landCol;
            Y = SCREEN_HEIGHT / potCol;
        } else {
            X = SCREEN_HEIGHT / landCol;
            Y = SCREEN_WIDTH / potCol;
        }

        return Math.max(X, Y);

    }
}
