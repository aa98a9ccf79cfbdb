/*
 * Entry point called on each app launch. It updates the launch counters. Once the prompt is due
 * and not turned off, it either hands control to the caller's callback or shows the rating prompt
 * as an activity or a dialog.
 */
package com.obbemex.library.apprater;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

public class AppRaterManager {

    public enum TYPE {
        ACTIVITY, DIALOG_FRAGMENT
    }

    public interface Callbacks {
        void isDeadLine();
    }

    public static void appLaunched(Context context, TYPE type, long LAUNCHES_UNTIL_PROMPT, long DAYS_UNTIL_PROMPT, Callbacks mCallbacks) {

        final AppRaterDB mDb = new AppRaterDB(context);

        // The first-launch time and the count are recorded before the check, so on the very first
        // launch the count is already 1.
        mDb.setFirstLaunch();
        mDb.setLaunchCount();
        if (mDb.isDontShow()
                || !mDb.isDeadLine(LAUNCHES_UNTIL_PROMPT, DAYS_UNTIL_PROMPT)) {
            return;
        }
        // A callback takes precedence over type, letting the caller show its own prompt.
        if (mCallbacks != null) {
            mCallbacks.isDeadLine();
        } else {
            switch (type) {
                case ACTIVITY: {
                    showAppRaterActivity(context);
                }
                break;
                case DIALOG_FRAGMENT: {
                    showAppRaterDialog(context);
                }
                break;
            }
        }
    }

    public static void showAppRaterActivity(Context context) {
        Intent intent = new Intent(context, AppRaterActivity.class);
        context.startActivity(intent);
    }

    public static void showAppRaterDialog(Context context) {
        FragmentActivity fActivity = null;
        // A context that is not an AppCompatActivity fails the cast, which is rethrown as a
        // ClassCastException with a clearer message.
        try {
            fActivity = (AppCompatActivity) context;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ClassCastException("Context must be of type AppCompatActivity");
        }
        AppRaterDialogFragment mDialogFragment = new AppRaterDialogFragment();
        mDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mDialogFragment.show(fActivity.getSupportFragmentManager(), "");
    }
}
