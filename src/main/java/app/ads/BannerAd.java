package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import i.g.b.b.b.c;
import i.g.b.b.b.e;
import i.g.b.b.b.f;
import i.g.b.b.b.l_2;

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

    /**
     * The hidden flag still holds false here, so the view is always added to the container. It
     * stays GONE until a load succeeds.
     */
    public BannerAd(Activity activity, FrameLayout container) {
        this.activity = activity;
        adView = new AdView(activity);
        if (!hidden) {
            container.addView(adView);
            adView.setVisibility(View.GONE);
        }
    }

    private f createAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent width, for example 1080 px at density 2.75 gives
        // 392. The cast drops the fraction.
        int adWidth = (int) (widthPixels / density);

        return f.a(activity, adWidth);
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

    /**
     * Does nothing while hidden. The size is worked out on each load, so it follows the current
     * screen width.
     */
    public void load() {
        if (hidden)
            return;

        e adRequest = new e.a().a();
        f adSize = createAdSize();
        adView.setAdSize(adSize);

        adView.setAdListener(new c() {
            @Override
            public void a(l_2 loadAdError) {
                super.a(loadAdError);
                // A failed load sets the view to GONE so it takes no space in the container.
                adView.setVisibility(View.GONE);
                // The listener is optional. Both callbacks check it for null.
                if (listener != null)
                    listener.onFailed(loadAdError.b());
            }

            @Override
            public void m() {
                super.m();
                adView.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onLoaded();
            }
        });

        adView.a(adRequest);
    }

}
