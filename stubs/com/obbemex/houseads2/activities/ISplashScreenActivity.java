// Stand-in for the maker's house-ads splash screen (houseads2): starts the activity that the subclass names and finishes.
package com.obbemex.houseads2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ISplashScreenActivity extends Activity {

    public abstract Class getActivityToStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, getActivityToStart()));
        finish();
    }
}
