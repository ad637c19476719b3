// Stand-in for Google Mobile Ads (play-services-ads 19.x API): the native ad base, here only its
// Image asset type. The stand-in delivers no native ads, so nothing creates one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
