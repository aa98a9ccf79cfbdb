/*
 * Builds navigation drawer rows, each a TextView showing one label with an icon at its start,
 * where the label and the icon are picked by the same position.
 */
package com.obbemex.passportphoto.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbemex.passportphoto.R;

public class MyNavDrawerAdapter extends ArrayAdapter<String> {

    private AppCompatActivity mContext;
    private String[] mNavDrawerValues;
    /**
     * Icons are matched to labels by index, so a position of seven or beyond throws; the label
     * array must not outgrow this list.
     */
    private int mResIds[] = {
            R.drawable.ic_action_view_as_grid,
            R.drawable.ic_camera,
            R.drawable.ic_pic,
            R.drawable.ic_id_card,
            R.drawable.ic_plus,
            R.drawable.ic_settings_2,
            R.drawable.ic_play};

    public MyNavDrawerAdapter(Context ctx, int txtViewResourceId, String[] objects) {
        super(ctx, txtViewResourceId, objects);

        mContext = (AppCompatActivity)ctx;
        mNavDrawerValues = objects;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused.
        TextView tv = (TextView) mContext.getLayoutInflater().inflate(
                R.layout.nav_drawer_list_item, parent, false);

        tv.setText(mNavDrawerValues[pos]);
        // Passing zero for the other three sides leaves only a left-hand icon, drawn at its own
        // intrinsic size.
        tv.setCompoundDrawablesWithIntrinsicBounds(mResIds[pos], 0, 0, 0);

        return tv;
    }
}
