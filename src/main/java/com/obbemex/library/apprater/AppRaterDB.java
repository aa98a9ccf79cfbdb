/*
 * Keeps the rating prompt's state in a private SharedPreferences file: a first-launch time, a
 * launch count and a don't-show-again flag. isDeadLine combines the first two with the caller's
 * thresholds to decide when the prompt is due.
 */
package com.obbemex.library.apprater;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRaterDB {

    private static final String PREFS_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREFS_LAUNCH_COUNT = "launch_count";
    private static final String PREFS_DATE_LAUNCHED = "date_firstlaunch";
    private static final String SHARED_PREFS_NAME = "apprater";

    private SharedPreferences prefs;

    public AppRaterDB(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isDontShow() {
        return prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false);
    }

    public void setLaunchCount() {
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putLong(PREFS_LAUNCH_COUNT, launch_count).commit();
    }

    public void setFirstLaunch() {
        if (isFirstLaunch()) {
            long date_firstLaunch = System.currentTimeMillis();
            prefs.edit().putLong(PREFS_DATE_LAUNCHED, date_firstLaunch).commit();
        }
    }

    public boolean isFirstLaunch() {
        // A stored time of 0 means none has been recorded yet, so setFirstLaunch writes the time
        // only once.
        return prefs.getLong(PREFS_DATE_LAUNCHED, 0) == 0;
    }

    public boolean isDeadLine(long LAUNCHES_UNTIL_PROMPT, long DAYS_UNTIL_PROMPT) {
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0);
        long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);

        // Days become milliseconds: 3 days gives 3 × 86,400,000 = 259,200,000 ms. Both the launch
        // count and the elapsed time must reach their limits.
        long promptDelayMillis = 24L * DAYS_UNTIL_PROMPT * 60L * 60L * 1000L;
        return launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= promptDelayMillis + date_firstLaunch;
    }

    public void setDontShowAgain() {
        prefs.edit().putBoolean(PREFS_DONT_SHOW_AGAIN, true).commit();
    }

    /**
     * Only the count is reset, not the first-launch time, so once the day limit has passed the
     * prompt returns after the required number of further launches.
     */
    public void remindMeAgain() {
        prefs.edit().putLong(PREFS_LAUNCH_COUNT, 0).commit();
    }
}
