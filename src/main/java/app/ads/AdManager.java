/*
 * Holds one shared list of native ads for the whole process. getInstance lazily creates the single
 * AdManager under the class lock. loadNativeAds gives the list's add method to the SDK loader as
 * the per-ad callback, and readers get that same live list or one entry by index. Nothing clears
 * the list, so each further loadNativeAds call appends up to NATIVE_AD_COUNT more ads.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of loaded native ads, read by the home, share and studio list screens.
 */
public class AdManager {

    public static final int NATIVE_AD_COUNT = 3;

    private static AdManager instance;

    /**
     * getNativeAds returns this list itself, not a copy, so callers see ads appear as the loader
     * delivers them.
     */
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static synchronized AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    /**
     * Asks for NATIVE_AD_COUNT ads; each one that arrives is added to the cache.
     */
    public void loadNativeAds(Context context, String adUnitId) {
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(nativeAds::add)
                .build();
        adLoader.loadAds(new AdRequest.Builder().build(), NATIVE_AD_COUNT);
    }

    /**
     * Never null; empty until an ad has loaded.
     */
    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public UnifiedNativeAd getNativeAd(int index) {
        // Throws IndexOutOfBoundsException when index is not below the current size, for example
        // index 0 before the first ad arrives.
        return nativeAds.get(index);
    }
}
