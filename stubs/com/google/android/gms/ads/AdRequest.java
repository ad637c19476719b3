// Stand-in for Google Mobile Ads (play-services-ads 19.x API), which no registry here serves:
// an ad request carries nothing, since the stand-in never asks a server.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        /**
         * Ignores the id, unlike the SDK.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
