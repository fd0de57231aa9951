// Stand-in for the Facebook Audience Network SDK's InterstitialAd: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, nothing is requested over the network; failLoadsWithCode, read at call
     * time, fixes the outcome.
     */
    public void loadAd() {
        final int failCode = AdError.failLoadsWithCode;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    loaded = false;
                    if (listener != null) listener.onError(InterstitialAd.this, AdError.forFailedLoad(failCode));
                } else {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: displayed, impression logged, then dismissed. Does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }
        });
        // Dismissed at once with no user action, unlike the real SDK.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
