/*
 * Keeps one shared instance holding the rating rules and decides from values stored through
 * AppPrefs whether the rate dialog is due. It is due when forced is set, or when rating is enabled
 * in AppPrefs, the launch count has reached launchThreshold and both the install date and the
 * remind date lie far enough back. Setters return the instance for chaining, onAppLaunched records
 * a launch, and showIfEligible builds the dialog through RateDialogFactory.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.LayoutRes;

import java.util.Date;

/**
 * Decides when the rate dialog is due and shows it.
 */
public final class RateManager {

    /**
     * Stored as the application context so the static instance does not hold on to an activity.
     */
    public final Context context;

    public int daysAfterInstall = 0;
    public int launchThreshold = 1;
    /**
     * Written by setRemindIntervalDays and read as days since the remind date.
     */
    public int remindIntervalDays = 99;
    public boolean forced = false;
    public RateCallback callback;
    @SuppressLint("StaticFieldLeak")
    public static RateManager instance;
    public int dialogLayoutRes;

    /**
     * Checks if rate prompt should be shown.
     */
    public static boolean shouldShow(Context context) {
        // Creates the instance on first use as getInstance does, so unlike isEligible and
        // showIfEligible it works before any setup call.
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null)
                    instance = new RateManager(context);
            }
        }
        return instance.forced || instance.isRateNeeded();
    }

    /**
     * Gets the singleton instance, creating it if needed.
     */
    public static RateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null)
                    instance = new RateManager(context);
            }
        }
        return instance;
    }

    public RateManager(Context context) {
        this.context = context.getApplicationContext();
        this.dialogLayoutRes = R.layout.lib_core_dialog_rate;
    }

    private boolean isInstallPeriodPassed() {
        return hasPassedDays(AppPrefs.getInstallDate(context), daysAfterInstall);
    }

    private boolean isLaunchCountReached() {
        return AppPrefs.getLaunchCount(context) >= launchThreshold;
    }

    private boolean isRemindIntervalPassed() {
        return hasPassedDays(AppPrefs.getRemindDate(context), remindIntervalDays);
    }

    /**
     * Reads the static instance without creating it, so getInstance or shouldShow must have run
     * first.
     */
    public static boolean isEligible() {
        return instance.forced || instance.isRateNeeded();
    }

    public boolean isForced() {
        return forced;
    }

    public RateManager setRemindIntervalDays(int remindIntervalDays) {
        this.remindIntervalDays = remindIntervalDays;
        return this;
    }

    public boolean isRateNeeded() {
        return AppPrefs.isRateEnabled(context) &&
                isLaunchCountReached() &&
                isInstallPeriodPassed() &&
                isRemindIntervalPassed();
    }

    public RateManager setLayoutRes(@LayoutRes int layoutRes) {
        if (layoutRes != 0)
            this.dialogLayoutRes = layoutRes;
        return this;
    }

    /**
     * Raises the stored launch count by one per call; with launchThreshold 1, a single call
     * satisfies the launch condition.
     */
    public void onAppLaunched() {
        if (AppPrefs.isFirstLaunch(context)) {
            AppPrefs.onFirstLaunch(context);
        }
        AppPrefs.setLaunchCount(context, AppPrefs.getLaunchCount(context) + 1);
    }

    /**
     * The day count becomes milliseconds, e.g. 90 days gives 7,776,000,000 ms; a threshold of 0
     * passes for any saved time not in the future.
     */
    public static boolean hasPassedDays(long savedDate, int threshold) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - savedDate;
        long days = threshold * 24 * 60 * 60 * 1000L;
        return diff >= days;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static boolean showIfEligible(Activity activity) {
        // Same check as isEligible, so the instance must exist; the result is true whenever the
        // dialog was due, even if showDialog skips a finishing activity.
        boolean show = instance.forced || instance.isRateNeeded();
        if (show) {
            instance.showDialog(activity);
        }
        return show;
    }

    public RateManager setDaysAfterInstall(int daysAfterInstall) {
        this.daysAfterInstall = daysAfterInstall;
        return this;
    }

    public RateManager neverAskAgain() {
        AppPrefs.setRateFlag(context, true);
        return this;
    }

    public RateManager setRated(boolean rated) {
        AppPrefs.setRateFlag(context, rated);
        return this;
    }

    public RateManager setLaunchThreshold(int launchThreshold) {
        this.launchThreshold = launchThreshold;
        return this;
    }

    public RateManager neverAskAgainAndReset() {
        AppPrefs.setRateFlag(context, true);
        AppPrefs.reset(context);
        return this;
    }

    public void showDialog(Activity activity) {
        // A finishing activity gets no dialog, since its window is being torn down.
        if (!activity.isFinishing()) {
            RateDialogFactory.create(activity, dialogLayoutRes, callback).show();
        }
    }

    public RateManager setCallback(RateCallback callback) {
        this.callback = callback;
        return this;
    }

    public RateManager setForced(boolean isForced) {
        forced = isForced;
        return this;
    }
}
