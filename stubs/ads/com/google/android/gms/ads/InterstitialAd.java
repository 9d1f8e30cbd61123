/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; no ads are fetched.
 * InterstitialAd: show() has nothing to show, so the ad closes at once and its listener is told.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Calls onAdClosed at once, unlike the SDK, which calls it only after the user dismisses a
     * loaded ad.
     */
    public void show() {
        if (adListener != null)
            adListener.onAdClosed();
    }
}
