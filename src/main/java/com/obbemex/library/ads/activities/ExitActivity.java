/*
 * Base activity that can replace the back button with an exit dialog holding a banner ad, a
 * thank-you line and a remove-ads button. Subclasses opt in by returning true from showExitDialog.
 * Only then is the ad built in onCreate, so it can load before back is pressed. A back press
 * inside the dialog finishes the activity, and each dismissal builds a fresh ad view for the next
 * time.
 */
package com.obbemex.library.ads.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obbemex.library.ads.AdsHelper;
import com.obbemex.library.ads.R;

public abstract class ExitActivity extends AppCompatActivity {

    /**
     * Kept so that onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog mDialog;
    protected AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeAdView();
    }

    public AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

    public String getAdUnitId() throws Exception {
        return AdsHelper.getStringResourceByName(this, AdsHelper.ADMOB_BANNER_ID);
    }

    /**
     * Errors such as a missing ad unit resource are only printed, so onCreate never fails because
     * of the ad.
     */
    private void initializeAdView() {
        if (!showExitDialog()) {
            return;
        }
        try {
            adView = AdsHelper.getAdView(this, getAdSize(), getAdUnitId());
            AdsHelper.loadAds(this, adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reinitializeAdView() {
        initializeAdView();
    }

    @Override
    public void onBackPressed() {
        if (!showExitDialog()) {
            super.onBackPressed();
            return;
        }
        onExit();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the destroyed activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The default of false turns off both the ad and the dialog; subclasses override this to
     * enable them.
     */
    public boolean showExitDialog() {
        return false;
    }

    public void onExit() {
        View view = getLayoutInflater().inflate(R.layout.exit_ad_layout, null);

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.container);
        // The adView becomes a child of this dialog's layout, and a view can have only one parent.
        // It is null when building it failed, and the dialog then shows without an ad.
        if (adView != null) {
            layout.addView(adView);
        }

        TextView thankYouText = (TextView) view.findViewById(R.id.thankYouText);
        thankYouText.setText(getString(R.string.thank_you_for_using, getAppName()));

        AlertDialog.Builder builder = new AlertDialog.Builder(ExitActivity.this);
        builder.setTitle(null);
        builder.setView(view);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The old adView stays inside the dismissed dialog's layout, so a new one is built
                // and loaded for the next dialog.
                initializeAdView();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 android.view.KeyEvent event) {
                boolean handled = false;
                // Back inside the dialog leaves the screen, as the toast below tells the user;
                // other keys are left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    handled = true;
                }
                return handled;
            }
        });

        builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRemoveAds();
            }
        });

        mDialog = builder.show();
        Toast.makeText(this, R.string.msg_press_to_exit, Toast.LENGTH_SHORT).show();
    }

    public abstract String getAppName();

    public abstract void onRemoveAds();
}
