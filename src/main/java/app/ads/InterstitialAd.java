/*
 * Wraps the SDK's legacy interstitial. load attaches a listener and requests an ad, and refresh or
 * refreshWithInterval either show a loaded ad once the minimum gap since the last show has passed
 * or start a load. After each close the listener requests the next ad, so a later refresh usually
 * finds one ready. Setting enabled to false turns all three calls into no-ops.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Interstitial ad wrapper that shows a loaded ad or loads a new one.
 */
public class InterstitialAd {

    public Context context;
    public com.google.android.gms.ads.InterstitialAd loader;
    public InterstitialListener listener;
    public boolean enabled = true;
    public int intervalSeconds = 0;
    /**
     * Epoch milliseconds of the last show; starting at 0 lets the first loaded ad show at once.
     */
    public long lastShownTime = 0;

    public interface InterstitialListener {
        void onLoaded();

        void onFailed(int errorCode);

        void onClosed();
    }

    public static InterstitialAd create(Context context) {
        return new InterstitialAd(context);
    }

    public InterstitialAd(Context context) {
        this.context = context;
        loader = new com.google.android.gms.ads.InterstitialAd(context);
    }

    public InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        loader = new com.google.android.gms.ads.InterstitialAd(context);
        loader.setAdUnitId(adUnitId);
    }

    public InterstitialAd setAdUnitId(String adUnitId) {
        loader.setAdUnitId(adUnitId);
        return this;
    }

    public InterstitialAd setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAd setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public InterstitialAd setSilent(boolean silent) {
        return this;
    }

    /**
     * Shows the ad if it is loaded and the interval has passed, otherwise loads one.
     */
    public void refresh() {
        if (!enabled)
            return;

        if (loader.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            // Example: with intervalSeconds 30 and a show at time t, nothing shows until more than
            // 30,000 ms later; at exactly t+30,000 nothing happens and no load is started either.
            if (currentTime - lastShownTime > intervalSeconds * 1000) {
                loader.show();
                lastShownTime = System.currentTimeMillis();
            }
        } else {
            load();
        }
    }

    public void setIntervalSeconds(int seconds) {
        this.intervalSeconds = seconds;
    }

    /**
     * Same as refresh but uses the given gap instead of the intervalSeconds field, which stays
     * unchanged.
     */
    public void refreshWithInterval(int intervalSeconds) {
        if (!enabled)
            return;

        if (loader.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastShownTime > intervalSeconds * 1000) {
                loader.show();
                lastShownTime = System.currentTimeMillis();
            }
        } else {
            load();
        }
    }

    public void load() {
        if (!enabled)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();

        // Replaces any listener from an earlier load; the listener field is read when each event
        // arrives, so a setListener call after load still takes effect.
        loader.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (listener != null)
                    listener.onFailed(loadAdError.getCode());
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null)
                    listener.onClosed();

                // Requests the next ad right away so the following refresh can show without
                // waiting for a load.
                loader.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null)
                    listener.onLoaded();
            }
        });

        loader.loadAd(adRequest);
    }

}
