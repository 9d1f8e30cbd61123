/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; no ads are fetched.
 * AdRequest: what a load asks for; the stand-in keeps nothing of it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        /**
         * The device ID is ignored; the SDK would send this device test ads instead of live ones.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
