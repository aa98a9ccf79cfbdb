/*
 * Rating prompt with rate, remind-later and no buttons, used as a dialog or embedded in
 * AppRaterActivity. onCreate gathers the app's label, icon and package name and opens AppRaterDB.
 * setup then fills the inflated layout with these values and routes all three buttons to onClick.
 * Each button records its choice in AppRaterDB, then either dismisses the dialog or finishes the
 * hosting activity.
 */
package com.obbemex.library.apprater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AppRaterDialogFragment extends DialogFragment implements View.OnClickListener {

    private AppRaterDB mDb;
    /**
     * Stays null if the icon lookup fails, and setup then shows the title without an icon.
     */
    private Drawable mIcon;
    private String packageName, appTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appTitle = getString(getActivity().getApplicationInfo().labelRes);
        this.packageName = getActivity().getPackageName();
        try {
            this.mIcon = getActivity().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.mDb = new AppRaterDB(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.app_rater, container, false);
        setup(getActivity(), mView, this);
        return mView;
    }


    /**
     * Store.init builds the shared Store only when none exists yet, so an earlier init or reinit
     * decides which store's page opens. startProductPage reads the package name from a string
     * resource named after the store and version, e.g. samsung_lite_package.
     */
    public void rate(Context context, String packageName) {
        try {
            try {
                Store.init(Store.VERSION.LITE, Store.STORE.SAMSUNG);
                Store.startProductPage(context);
            } catch (ActivityNotFoundException e1) {
                // No app opens the store page: the catch below warns, and the prompt stays on.
                throw e1;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Other failures are caught above, so the prompt is still marked not to show again.
            mDb.setDontShowAgain();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getResources().getString(R.string.activity_not_found_warning), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void remind(AppRaterDB mDb) {
        mDb.remindMeAgain();
    }

    /**
     * The click listener is passed in, and mIcon and appTitle must already have been set by
     * onCreate.
     */
    public void setup(Context context, View view, View.OnClickListener mListener) {

        TextView mTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView mMsg = (TextView) view.findViewById(R.id.tvMessage);

        Button mRate = (Button) view.findViewById(R.id.btnRate);
        Button mRemind = (Button) view.findViewById(R.id.btnRemind);
        Button mNo = (Button) view.findViewById(R.id.btnNo);

        mTitle.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);

        mRate.setOnClickListener(mListener);
        mRemind.setOnClickListener(mListener);
        mNo.setOnClickListener(mListener);

        mNo.setText(context.getString(R.string.app_rater_no));
        mRate.setText(context.getString(R.string.app_rater_rate, appTitle));
        mRemind.setText(context.getString(R.string.app_rater_reminder_later));

        mTitle.setText(context.getString(R.string.app_rater_need_help));
        mMsg.setText(context.getString(R.string.app_rater_if_enjoy, appTitle));
    }

    @Override
    public void onClick(View v) {
        // When added into a container, as AppRaterActivity does, the support DialogFragment is not
        // shown as a dialog. getShowsDialog is then false, and the activity is finished instead of
        // a dialog being dismissed.
        int id = v.getId();
        if (id == R.id.btnRate) {
            rate(getActivity(), packageName);
            if (getShowsDialog()) {
                getDialog().dismiss();
            } else {
                getActivity().finish();
            }
        } else if (id == R.id.btnRemind) {
            // Remind resets only the launch count, so the prompt can come back later, while No
            // stops it for good.
            remind(mDb);
            if (getShowsDialog()) {
                getDialog().dismiss();
            } else {
                getActivity().finish();
            }
        } else if (id == R.id.btnNo) {
            mDb.setDontShowAgain();
            if (getShowsDialog()) {
                getDialog().dismiss();
            } else {
                getActivity().finish();
            }
        }
    }
}
