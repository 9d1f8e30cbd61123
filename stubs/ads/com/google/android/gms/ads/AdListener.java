/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; no ads are fetched.
 * AdListener: told when an ad closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
