// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/** A rewarded video: preload one, then show it once. */
public class AppLovinIncentivizedInterstitial {

    /** The preloaded video not yet shown, or null. */
    private volatile AppLovinAd readyAd;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final int failCode = AppLovinSdk.failLoadsWithCode;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    if (listener != null) listener.failedToReceiveAd(failCode);
                    return;
                }
                AppLovinAd ad = new AppLovinAd() {
                };
                readyAd = ad;
                if (listener != null) listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    /**
     * Plays the preloaded video: displayed, reward verified, then hidden. Does nothing when none is
     * ready. The third argument (the SDK's code passes null) is not used.
     */
    public void show(Activity activity, final AppLovinAdRewardListener rewardListener, Object videoPlaybackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = readyAd;
        if (ad == null) return;
        // Every show here reports the reward as verified; the SDK can also report a rejected or
        // failed reward.
        readyAd = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) displayListener.adDisplayed(ad);
                if (rewardListener != null) rewardListener.userRewardVerified(ad, Collections.<String, String>emptyMap());
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) displayListener.adHidden(ad);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
