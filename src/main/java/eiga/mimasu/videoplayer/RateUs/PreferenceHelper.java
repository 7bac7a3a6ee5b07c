/*
 * Every value lives in the private "rate_us" SharedPreferences file; setters write with apply, and
 * getters fall back to a default when a key is missing. Both timestamps are epoch milliseconds,
 * with 0 meaning not stored yet.
 */
package eiga.mimasu.videoplayer.RateUs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the rate prompt remembers: install date, launch count, the last "Later", and whether the
 * user still agrees to be asked.
 */
final class PreferenceHelper {

    private static final String PREF_FILE_NAME = "rate_us";
    private static final String PREF_KEY_INSTALL_DATE = "install_date";
    private static final String PREF_KEY_LAUNCH_TIMES = "launch_times";
    private static final String PREF_KEY_REMIND_INTERVAL = "remind_interval";
    private static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "is_agree_show_dialog";

    private PreferenceHelper() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    static boolean isFirstLaunch(Context context) {
        // Stays true until setInstallDate runs, since the install date defaults to 0.
        return getInstallDate(context) == 0L;
    }

    static void setInstallDate(Context context) {
        // apply saves in the background but updates the in-memory values at once, so a getter
        // called right after sees the new value.
        getPreferences(context).edit().putLong(PREF_KEY_INSTALL_DATE, System.currentTimeMillis()).apply();
    }

    static long getInstallDate(Context context) {
        return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0);
    }

    static void setLaunchTimes(Context context, int launchTimes) {
        // Stores the count as given; AppRate.monitor reads it and passes it back plus one.
        getPreferences(context).edit().putInt(PREF_KEY_LAUNCH_TIMES, launchTimes).apply();
    }

    static int getLaunchTimes(Context context) {
        return getPreferences(context).getInt(PREF_KEY_LAUNCH_TIMES, 0);
    }

    /**
     * Remembers now as the time of the last "Later".
     */
    static void setRemindInterval(Context context) {
        getPreferences(context).edit().putLong(PREF_KEY_REMIND_INTERVAL, System.currentTimeMillis()).apply();
    }

    static long getRemindInterval(Context context) {
        // With the default 0, AppRate's remind check measures from the epoch, which passes for any
        // realistic interval, so without a "Later" only the other conditions gate the prompt.
        return getPreferences(context).getLong(PREF_KEY_REMIND_INTERVAL, 0);
    }

    static void setAgreeShowDialog(Context context, boolean isAgree) {
        getPreferences(context).edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, isAgree).apply();
    }

    static boolean getIsAgreeShowDialog(Context context) {
        // Defaults to true: the user is asked until something stores false.
        return getPreferences(context).getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, true);
    }
}
