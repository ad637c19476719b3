/*
 * Holds one process-wide InterstitialAd, created and loaded by the first init call. The static
 * refresh and interval methods forward to it and do nothing before init or after destroy.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Static holder for a single interstitial ad.
 */
public class InterstitialManager {

    @SuppressLint("StaticFieldLeak")
    public static InterstitialAd interstitial;

    /**
     * Later calls are ignored while an ad exists, even with another unit id or listener.
     */
    public static synchronized void init(Context context, String adUnitId) {
        if (interstitial == null) {
            interstitial = new InterstitialAd(context, adUnitId);
            interstitial.load();
        }
    }

    public static synchronized void init(Context context, String adUnitId,
                                         InterstitialAd.InterstitialListener listener) {
        if (interstitial == null) {
            interstitial = new InterstitialAd(context, adUnitId).setListener(listener);
            interstitial.load();
        }
    }

    public static void refresh() {
        if (interstitial != null)
            interstitial.refresh();
    }

    public static void refreshWithInterval(int seconds) {
        if (interstitial != null)
            interstitial.refreshWithInterval(seconds);
    }

    public static void setIntervalSeconds(int seconds) {
        if (interstitial != null)
            interstitial.setIntervalSeconds(seconds);
    }

    /**
     * A gap of 0 means that, with showAd true, a loaded ad shows whenever the clock has moved past
     * the last show; otherwise a load starts.
     */
    public static void refreshIfEnabled(boolean showAd) {
        if (interstitial != null && showAd) {
            interstitial.refreshWithInterval(0);
        }
    }

    /**
     * Clearing the reference lets the next init build and load a new ad.
     */
    public static void destroy() {
        if (interstitial != null) {
            interstitial = null;
        }
    }
}
