/*
 * Wraps an AdView that is added to the container hidden and made visible only after a successful
 * load. The ad is sized as an anchored adaptive banner matching the screen width. Callers chain
 * setAdUnitId, setListener and setHidden on the result of create, then call load. The outcome of
 * each load reaches the optional BannerListener.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Banner ad sized to the screen width.
 */
public class BannerAd {

    public Activity activity;
    public AdView adView;
    public BannerListener listener;
    public boolean hidden = false;

    public interface BannerListener {
        void onLoaded();

        void onFailed(int errorCode);
    }

    public static BannerAd create(Activity activity, FrameLayout container) {
        return new BannerAd(activity, container);
    }

    public BannerAd(Activity activity, FrameLayout container) {
        this.activity = activity;
        adView = new AdView(activity);
        // hidden is still false when the constructor runs, since setHidden can only be called
        // afterwards, so the view is always added and setHidden(true) only makes load do nothing.
        if (!hidden) {
            container.addView(adView);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the display width from pixels to density-independent units, e.g. 1080 px at density
     * 2.75 gives 392 after truncation, and asks the SDK for an anchored banner of that width in
     * the current orientation.
     */
    private AdSize createAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public BannerAd setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
        return this;
    }

    public BannerAd setListener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAd setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public void load() {
        if (hidden)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        // Set before loadAd so neither outcome is missed; failure hides the view again, success
        // shows it, and each forwards to the listener read at callback time.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
                if (listener != null)
                    listener.onFailed(loadAdError.getCode());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onLoaded();
            }
        });

        adView.loadAd(adRequest);
    }

}
