/*
 * Shows the rating prompt as a full-screen activity by hosting AppRaterDialogFragment in a
 * container built in code, with the action bar hidden.
 */
package com.obbemex.library.apprater;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class AppRaterActivity extends AppCompatActivity {

    private FrameLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayout = new FrameLayout(this);
        // The id lets the fragment transaction below find this container.
        mLayout.setId(R.id.fragmentContainer);
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            AppRaterDialogFragment mFragment = new AppRaterDialogFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, mFragment).commit();
        }
    }
}
