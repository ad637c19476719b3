// Stand-in for Google Mobile Ads (play-services-ads 19.x API): a banner view that loads nothing;
// every loadAd ends in onAdFailedToLoad ("no ad"), so it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, never throws when the ad size or unit id is unset.
     */
    public void loadAd(AdRequest adRequest) {
        NoFill.post(adListener, null);
    }

    public void destroy() {
    }
}
