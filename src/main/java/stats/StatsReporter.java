package stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.lcw.daodaopic.MApplication;

/**
 * Counts how often the app is started and its main screen shown. Stand-in for the app's usage
 * statistics service: the counts stay in the app's own preferences and are sent nowhere.
 */
public class StatsReporter {

    /**
     * Stored counts are read back under these names; renaming any of them restarts the counts at
     * zero.
     */
    private static final String PREFS = "ddp_stats";
    private static final String KEY_LAUNCHES = "LAUNCH_COUNT";
    private static final String KEY_RESUMES = "RESUME_COUNT";
    private static final String KEY_LAST_LAUNCH = "LAST_LAUNCH_TIME";

    /** Records one start of the main screen, with its time. */
    public void reportLaunch() {
        SharedPreferences prefs = prefs();
        // A missing count reads as 0, so the first launch stores 1. The time is wall-clock
        // milliseconds.
        prefs.edit()
                .putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1)
                .putLong(KEY_LAST_LAUNCH, System.currentTimeMillis())
                .apply();
    }

    /** Records one return to the main screen. */
    public void reportResume() {
        SharedPreferences prefs = prefs();
        // Only the count is kept for resumes, with no time.
        prefs.edit().putInt(KEY_RESUMES, prefs.getInt(KEY_RESUMES, 0) + 1).apply();
    }

    private static SharedPreferences prefs() {
        return MApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
