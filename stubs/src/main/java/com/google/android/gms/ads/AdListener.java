// Stand-in for the Google Mobile Ads SDK's AdListener: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads;

/** Callbacks for interstitial and banner ads; each does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
