// Stand-in for the Facebook Audience Network SDK's RewardedVideoAd: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, nothing is requested; failLoadsWithCode, read at call time, decides the
     * outcome.
     */
    public void loadAd() {
        final int failCode = AdError.failLoadsWithCode;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    loaded = false;
                    if (listener != null) listener.onError(RewardedVideoAd.this, AdError.forFailedLoad(failCode));
                } else {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Plays the loaded video: impression logged, video completed, then closed. Does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
            }
        });
        // Closes right after completion, with no video, unlike the real SDK, where the user closes
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
