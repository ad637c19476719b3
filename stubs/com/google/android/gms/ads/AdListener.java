// Stand-in for Google Mobile Ads (play-services-ads 19.x API): ad event callbacks with empty
// bodies. The stand-in only ever calls onAdFailedToLoad ("no ad").
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
