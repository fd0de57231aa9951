// Stand-in for the Mintegral SDK's MTGRewardVideoHandler: a plain replacement so the SDK's code runs here (see README.md).
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

public class MTGRewardVideoHandler {

    private final String unitId;
    private RewardVideoListener listener;
    private volatile boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, nothing is fetched for unitId; failLoadsWithCode decides the outcome.
     */
    public void load() {
        final int failCode = MIntegralSDK.failLoadsWithCode;
        MIntegralSDK.post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    ready = false;
                    if (listener != null) listener.onVideoLoadFail(String.valueOf(failCode));
                } else {
                    ready = true;
                    if (listener != null) listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded video; rewardId names the reward reported when it closes. */
    public void show(final String rewardId) {
        if (!ready) {
            MIntegralSDK.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onShowFail("no video loaded");
                }
            });
            return;
        }
        ready = false;
        MIntegralSDK.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdShow();
            }
        });
        MIntegralSDK.post(new Runnable() {
            @Override
            public void run() {
                // Reports a complete view and amount 1 at once, where the real SDK reports what
                // the user watched.
                if (listener != null) listener.onAdClose(true, rewardId, 1f);
            }
        });
    }
}
