// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, which throws when no ad unit id is set, this load neither checks
     * adUnitId nor sends the request.
     */
    public void loadAd(AdRequest request) {
        final int failCode = MobileAds.failLoadsWithCode;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    loaded = false;
                    if (listener != null) listener.onAdFailedToLoad(failCode);
                } else {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdOpened();
            }
        });
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
