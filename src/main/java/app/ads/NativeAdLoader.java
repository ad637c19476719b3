/*
 * Inflates a native ad layout once and builds an AdLoader whose callbacks fill that view and put
 * it in the container. Results are reported through an optional NativeAdCallback. Nothing is
 * requested until loadAd is called. A failed load is retried at most once in a row. populateAdView
 * maps the ad's assets onto views found by fixed ids in the layout.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads a native ad and shows it in a container.
 */
public class NativeAdLoader {

    public Context context;
    public String adUnitId;
    public AdLoader adLoader;
    /**
     * Set only when an ad is placed in the container; destroy releases this one.
     */
    public UnifiedNativeAd nativeAd;
    public NativeAdCallback callback;
    public boolean retried = false;

    public interface NativeAdCallback {
        void onAdLoaded();

        void onFailed(int errorCode);
    }

    public static class NativeAdBuilder {
        public Context context;
        public String adUnitId;
        public FrameLayout container;
        public int layoutRes = R.layout.lib_core_admob_native; // Default layout

        public NativeAdBuilder(Context context) {
            this.context = context;
        }

        public NativeAdBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAdBuilder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public NativeAdBuilder setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(context, container, adUnitId, layoutRes);
        }
    }

    public NativeAdLoader(Context context, FrameLayout container, String adUnitId, int layoutRes) {
        this.context = context;
        this.adUnitId = adUnitId;

        // Zero or negative layout ids fall back to the default layout; the inflated root must be a
        // UnifiedNativeAdView or the cast fails.
        int finalLayoutRes = layoutRes > 0 ? layoutRes : R.layout.lib_core_admob_native;
        // Inflated without a parent; the same view instance is reused for every ad this loader
        // places.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(finalLayoutRes, null);

        buildLoader(container, adView);
    }

    /**
     * Uses the loader built in the constructor, so each further call requests another ad into the
     * same view.
     */
    public void loadAd() {
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    private void buildLoader(final ViewGroup container, final UnifiedNativeAdView adView) {
        adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    // A delivered ad is dropped, with no callback and nativeAd unchanged, when
                    // there is no container or the loader still reports loading.
                    if (container != null && !adLoader.isLoading()) {
                        retried = false;
                        nativeAd = unifiedNativeAd;
                        populateAdView(unifiedNativeAd, adView);
                        // Clearing the container first also detaches the reused adView left by a
                        // previous load, so adding it again does not fail because it already has a
                        // parent.
                        container.removeAllViews();
                        container.addView(adView);

                        if (callback != null) {
                            callback.onAdLoaded();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // retried marks that a retry was made. The first failure retries, a second
                        // one in a row does not, and a success resets the mark.
                        if (!adLoader.isLoading() && !retried) {
                            retried = true;
                            loadAd(); // Retry
                        }
                        // onFailed is reported for every failure, including the one that started
                        // the retry, so a caller may receive onFailed followed by onAdLoaded.
                        if (callback != null) {
                            callback.onFailed(loadAdError.getCode());
                        }
                    }
                })
                .build();
    }

    /**
     * Needs views with ids ad_media, ad_headline, ad_body, ad_call_to_action, ad_icon, ad_stars
     * and ad_advertiser of matching types (MediaView, TextViews, Button, ImageView, RatingBar); a
     * missing id or other type throws.
     */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // When a star rating exists, the advertiser view is neither filled nor hidden, so it keeps
        // what the layout or a previous ad left there.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered and filled, so the SDK binds the ad to the
        // finished view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Destroys only the most recently placed ad and does nothing if none was placed.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
