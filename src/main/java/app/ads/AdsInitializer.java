/*
 * Starts the ad SDK, then fills AdManager's cache using the ad unit id from R.string.native_ad_id;
 * each call adds another batch.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDK and fills the native-ad cache.
 */
public final class AdsInitializer {

    private AdsInitializer() {
    }

    public static void init(Activity activity) {
        MobileAds.initialize(activity);
        AdManager.getInstance().loadNativeAds(activity, activity.getString(R.string.native_ad_id));
    }
}
