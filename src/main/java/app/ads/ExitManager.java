/*
 * Decides what a back press does: it may show the rate dialog through the shared RateManager,
 * otherwise an ExitDialog, otherwise it calls the RateCallback's onFinish. ExitBuilder collects
 * the options and build passes them to the constructor. The constructor sets the maximum ad
 * content rating, initialises ads, configures the RateManager singleton, counts a launch on it and
 * builds the exit dialog. It must run before handleBackPress or showRateDialog, because they rely
 * on the RateManager instance it creates.
 */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.MobileAds;

/**
 * Handles the back press flow with the rate dialog and the exit dialog.
 */
public class ExitManager {

    public static final String EXIT_DIALOG_TAG = "BottomDialogExit";

    /**
     * Values passed to setMaxAdContentRating; the builder defaults to RATING_T.
     */
    public static final String RATING_MA = "MA";
    public static final String RATING_PG = "PG";
    public static final String RATING_T = "T";
    public static final String RATING_G = "G";

    public AppCompatActivity activity;
    public ExitDialog dialog;
    public RateCallback callback;
    public boolean skipDialog;
    public boolean useRateApp;

    /**
     * With a dialog present and skipDialog false, returns whatever the dialog's show returns;
     * otherwise calls onFinish if a callback is set and returns false.
     */
    private boolean showExitDialog() {
        if (dialog != null && !skipDialog) {
            return dialog.show();
        }

        if (callback != null) {
            callback.onFinish();
        }

        return false;
    }

    /**
     * Trace: with useRateApp false and AppPrefs.shouldShowRate false, goes straight to the exit
     * dialog. If rating is enabled and RateManager reports the rate dialog due, returns true, or
     * false when useRateApp is set. If the rate dialog was not due, falls back to the exit dialog.
     */
    public boolean handleBackPress() {
        boolean rateEnabled = useRateApp || AppPrefs.shouldShowRate(activity);

        if (!rateEnabled)
            return showExitDialog();

        boolean rateNeeded = RateManager.showIfEligible(activity);
        if (!rateNeeded) {
            return showExitDialog();
        }

        return !useRateApp;
    }

    public boolean showRateDialog() {
        if (AppPrefs.shouldShowRate(activity)) {
            return RateManager.showIfEligible(activity);
        }
        return false;
    }

    public static class ExitBuilder {
        public AppCompatActivity activity;
        public RateCallback callback;
        public boolean showRate = false;
        public boolean showExit = true;
        public boolean finishOnExit;
        public int exitLayoutRes = 0;
        public int rateLayoutRes = 0;
        public boolean rateEnabled = false;
        public String ratingType = RATING_T;
        public String appName;

        /**
         * Only this constructor presets the default exit layout; the other two leave exitLayoutRes
         * at 0 until setExitLayoutRes is called.
         */
        public ExitBuilder(AppCompatActivity activity) {
            this.activity = activity;
            this.exitLayoutRes = R.layout.lib_core_dialog_exit_app;
        }

        public ExitBuilder(AppCompatActivity activity,
                           String appName,
                           RateCallback callback) {
            this.activity = activity;
            this.appName = appName;
            this.callback = callback;
        }

        public ExitBuilder(AppCompatActivity activity,
                           RateCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public ExitBuilder setRatingType(String ratingType) {
            this.ratingType = ratingType;
            return this;
        }

        public ExitBuilder setShowRate(boolean showRate) {
            this.showRate = showRate;
            return this;
        }

        public ExitBuilder setRateEnabled(boolean rateEnabled) {
            this.rateEnabled = rateEnabled;
            return this;
        }

        public ExitBuilder setFinishOnExit(boolean finishOnExit) {
            this.finishOnExit = finishOnExit;
            return this;
        }

        public ExitBuilder setShowExit(boolean showExit) {
            this.showExit = showExit;
            return this;
        }

        public ExitBuilder setRateLayoutRes(@LayoutRes int rateLayoutRes) {
            this.rateLayoutRes = rateLayoutRes;
            return this;
        }

        public ExitBuilder setCallback(RateCallback callback) {
            this.callback = callback;
            return this;
        }

        public ExitBuilder setExitLayoutRes(@LayoutRes int exitLayoutRes) {
            this.exitLayoutRes = exitLayoutRes;
            return this;
        }

        public ExitManager build() {
            return new ExitManager(this);
        }
    }

    public ExitManager(ExitBuilder builder) {
        this.activity = builder.activity;
        this.callback = builder.callback;
        // The builder's showRate lands in skipDialog: when true, no ExitDialog is built and back
        // presses go straight to onFinish.
        this.skipDialog = builder.showRate;
        this.useRateApp = builder.rateEnabled;

        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(builder.ratingType)
                .build());

        AppPrefs.setAppName(builder.activity, builder.appName);
        AdsInitializer.init(activity);

        // An existing singleton is reused, so these settings overwrite earlier ones. A
        // rateLayoutRes of 0 keeps whatever layout the instance already has. onAppLaunched adds
        // one to the stored launch count for every ExitManager built.
        RateManager.getInstance(activity)
                .setDaysAfterInstall(0)
                .setLaunchThreshold(1)
                .setRemindIntervalDays(90)
                .setForced(false)
                .setLayoutRes(useRateApp ? R.layout.lib_core_dialog_rate_app : builder.rateLayoutRes)
                .setCallback(callback)
                .onAppLaunched();

        if (!skipDialog) {
            dialog = new ExitDialog.ExitDialogBuilder(activity)
                    .setAppName(builder.appName)
                    .setShowExit(builder.showExit)
                    .setLayoutRes(builder.exitLayoutRes)
                    .setFinishOnExit(builder.finishOnExit)
                    .setListener(() -> {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    })
                    .build();
        }
    }

    public void setDontShowAgain(boolean dontShowAgain) {
        if (activity != null) {
            AppPrefs.setDontShowAgain(activity, dontShowAgain);
        }
    }
}
