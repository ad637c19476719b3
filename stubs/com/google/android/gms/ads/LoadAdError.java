// Stand-in for Google Mobile Ads (play-services-ads 19.x API): the error handed to
// AdListener.onAdFailedToLoad; the stand-in always reports ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
