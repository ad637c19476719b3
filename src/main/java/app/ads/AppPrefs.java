/*
 * Keeps the rate prompt's state in one private SharedPreferences file. Every accessor reopens the
 * file through prefs and writes with apply, which updates the in-memory values at once and saves
 * to disk in the background. Missing keys read as follows: both dates 0, launch count 0, first
 * launch true and both flags false. onFirstLaunch stamps the install date, reset clears the
 * counting keys, and getAppName falls back to the app label.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the rate prompt: install date, launch count, remind date, the rated/never flag,
 * the app name and the host's don't-show-again switch.
 */
public final class AppPrefs {

    private static final String PREFS_NAME = "app_ads_rate";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_RATE_FLAG = "rate_flag";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    private AppPrefs() {
    }

    /**
     * Every Context of the app gets the same file, since it is looked up by name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The host's switch, set through ExitManager.setDontShowAgain.
     */
    public static boolean shouldShowRate(Context context) {
        // An unset key reads as false, so the prompt counts as allowed until
        // setDontShowAgain(context, true) is called.
        return !prefs(context).getBoolean(KEY_DONT_SHOW_AGAIN, false);
    }

    public static void setDontShowAgain(Context context, boolean dontShowAgain) {
        prefs(context).edit().putBoolean(KEY_DONT_SHOW_AGAIN, dontShowAgain).apply();
    }

    /**
     * False once the user has rated or asked never to be asked again.
     */
    public static boolean isRateEnabled(Context context) {
        return !prefs(context).getBoolean(KEY_RATE_FLAG, false);
    }

    public static void setRateFlag(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATE_FLAG, rated).apply();
    }

    public static long getInstallDate(Context context) {
        // Returns 0 before onFirstLaunch has run and again after reset.
        return prefs(context).getLong(KEY_INSTALL_DATE, 0);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    /**
     * Stores the value as given; counting up is left to the caller, e.g. setLaunchCount(ctx,
     * getLaunchCount(ctx) + 1).
     */
    public static void setLaunchCount(Context context, int launchCount) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
    }

    public static long getRemindDate(Context context) {
        return prefs(context).getLong(KEY_REMIND_DATE, 0);
    }

    public static boolean isFirstLaunch(Context context) {
        // reset does not touch this flag, so after reset it stays false and getInstallDate returns
        // 0 until onFirstLaunch is called again.
        return prefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * Records the install date and marks the first launch as done.
     */
    public static void onFirstLaunch(Context context) {
        // Both values go in one edit, so they are saved together.
        prefs(context).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putBoolean(KEY_FIRST_LAUNCH, false)
                .apply();
    }

    /**
     * Starts the counting afresh: install date and launch count are cleared, the flags stay.
     */
    public static void reset(Context context) {
        prefs(context).edit().remove(KEY_INSTALL_DATE).remove(KEY_LAUNCH_COUNT).apply();
    }

    public static String getAppName(Context context) {
        // A stored name wins. The fallback label is still computed on every call, even when a name
        // is stored.
        return prefs(context).getString(KEY_APP_NAME,
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    public static void setAppName(Context context, String appName) {
        prefs(context).edit().putString(KEY_APP_NAME, appName).apply();
    }

    /**
     * "Later": the remind interval counts from now.
     */
    public static void onRemindLater(Activity activity) {
        // Overwrites any earlier remind date with the current time in milliseconds.
        prefs(activity).edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
    }
}
