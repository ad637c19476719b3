// Stand-in for Google Mobile Ads (play-services-ads 19.x legacy InterstitialAd): never loaded;
// every loadAd ends in onAdFailedToLoad ("no ad"), and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, no ad unit id is required.
     */
    public void loadAd(AdRequest adRequest) {
        NoFill.post(adListener, null);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
