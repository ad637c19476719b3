// Stand-in for Google Mobile Ads (play-services-ads 19.x API): the native ad's media slot, an
// empty frame (no ad is ever bound to it).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the SDK applies it to the main image.
     */
    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
    }
}
