/*
 * Adds a fixed-size AdView to a container, gone until a load succeeds, and reports results to an
 * optional listener. The size is chosen once in the constructor: the standard banner by default
 * and the leaderboard when isTablet is true. Callers configure the returned object and then call
 * load.
 */
package app.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Banner ad with a fixed size, centered horizontally in its container.
 */
public class SimpleBannerAd {

    public AdView adView = null;
    public SimpleBannerListener listener;
    public boolean hidden = false;

    public interface SimpleBannerListener {
        void onOpened();

        void onFailed(int errorCode);
    }

    public static SimpleBannerAd create(Context context, FrameLayout container) {
        return new SimpleBannerAd(context, container, false);
    }

    public static SimpleBannerAd create(Context context, FrameLayout container, boolean isTablet) {
        return new SimpleBannerAd(context, container, isTablet);
    }

    public SimpleBannerAd(Context context, FrameLayout container, boolean isTablet) {
        adView = new AdView(context);

        // Set ad size
        if (isTablet) {
            // LEADERBOARD is 728 by 90 dp and BANNER is 320 by 50 dp.
            adView.setAdSize(AdSize.LEADERBOARD);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }

        // Set layout params
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(params);

        // hidden is still false here because setHidden can only follow construction, so the view
        // is always added and setHidden(true) only stops load.
        if (!hidden) {
            container.addView(adView);
            adView.setVisibility(View.GONE);
        }
    }

    public SimpleBannerAd setListener(SimpleBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public SimpleBannerAd setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public SimpleBannerAd setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
        return this;
    }

    public void load() {
        if (hidden)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();
        // Failure leaves visibility alone: the view stays gone after a first failure but stays
        // visible if an earlier load had shown it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (listener != null)
                    listener.onFailed(loadAdError.getCode());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Success makes the view visible before calling the listener's onOpened.
                adView.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onOpened();
            }
        });
        // Each call sends a fresh request; the listener is attached just before it so the result
        // is not missed.
        adView.loadAd(adRequest);
    }

}
