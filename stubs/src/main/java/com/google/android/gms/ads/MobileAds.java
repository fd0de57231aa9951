// Stand-in for the Google Mobile Ads SDK's MobileAds: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    /** Set only by tests: when not -1, every load of any ad kind fails with this error code. */
    public static int failLoadsWithCode = -1;

    private static boolean initialized;
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new StandInRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private volatile boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * Ignores adUnitId and request; unlike the real SDK, nothing is fetched and
         * failLoadsWithCode decides the outcome.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final int failCode = failLoadsWithCode;
            post(new Runnable() {
                @Override
                public void run() {
                    if (failCode != -1) {
                        loaded = false;
                        if (listener != null) listener.onRewardedVideoAdFailedToLoad(failCode);
                    } else {
                        loaded = true;
                        if (listener != null) listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewardedVideoCompleted();
                    // The reward is fixed at type "reward" and amount 1, where the real SDK
                    // reports the reward set for the ad unit.
                    listener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "reward";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                }
            });
            // Closed follows at once with no user action, unlike the real SDK.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewardedVideoAdClosed();
                }
            });
        }
    }
}
