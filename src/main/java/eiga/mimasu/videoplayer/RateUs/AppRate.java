package eiga.mimasu.videoplayer.RateUs;

import android.app.Activity;
import android.content.Context;

/**
 * Asks for a rating once the app has been installed long enough and launched often enough, and
 * again after "Later" once the remind interval has passed; never after Rate or Cancel.
 */
public final class AppRate {

    private static final long DAY_IN_MILLIS = 1000L * 60 * 60 * 24;

    private static AppRate singleton;

    private Context context;
    private int installDays;
    private int launchTimes;
    private int remindInterval;

    private AppRate() {
    }

    public static AppRate with(Context context) {
        if (singleton == null) {
            singleton = new AppRate();
        }
        singleton.context = context.getApplicationContext();
        return singleton;
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        boolean isMeetsConditions = singleton.shouldShowRateDialog();
        if (isMeetsConditions) {
            singleton.showRateDialog(activity);
        }
        return isMeetsConditions;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    /**
     * Called on every launch: keeps the install date from the first one and counts them all.
     */
    public void monitor() {
        if (PreferenceHelper.isFirstLaunch(context)) {
            PreferenceHelper.setInstallDate(context);
        }
        PreferenceHelper.setLaunchTimes(context, PreferenceHelper.getLaunchTimes(context) + 1);
    }

    public void showRateDialog(Activity activity) {
        if (!activity.isFinishing()) {
            DialogManager.create(activity).show();
        }
    }

    private boolean shouldShowRateDialog() {
        return PreferenceHelper.getIsAgreeShowDialog(context)
                && PreferenceHelper.getLaunchTimes(context) >= launchTimes
                && isOverDate(PreferenceHelper.getInstallDate(context), installDays)
                && isOverDate(PreferenceHelper.getRemindInterval(context), remindInterval);
    }

    private static boolean isOverDate(long targetDate, int threshold) {
        return System.currentTimeMillis() - targetDate >= threshold * DAY_IN_MILLIS;
    }
}
