// Stand-in for Google Mobile Ads (play-services-ads 19.x API), not an SDK class: answers every ad
// load with "no ad" by posting onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main thread, as the SDK
// reports load results there.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    static void post(final AdListener listener, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (done != null)
                    done.run();
                if (listener != null)
                    listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL));
            }
        });
    }
}
