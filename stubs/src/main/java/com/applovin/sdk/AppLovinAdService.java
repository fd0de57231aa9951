// Stand-in for the AppLovin SDK's AppLovinAdService: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads for the SDK instance. An interstitial it delivers stays ready until an
 * AppLovinInterstitialAdDialog shows it.
 */
public class AppLovinAdService {

    /** The last interstitial delivered and not yet shown, or null. */
    private volatile AppLovinAd readyInterstitial;

    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final int failCode = AppLovinSdk.failLoadsWithCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    if (listener != null) listener.failedToReceiveAd(failCode);
                    return;
                }
                AppLovinAd ad = new AppLovinAd() {
                };
                if (size == AppLovinAdSize.INTERSTITIAL) readyInterstitial = ad;
                if (listener != null) listener.adReceived(ad);
            }
        });
    }

    /** Stand-in plumbing for AppLovinInterstitialAdDialog: whether a delivered interstitial is waiting to be shown. */
    public boolean hasReadyInterstitial() {
        return readyInterstitial != null;
    }

    /** Stand-in plumbing for AppLovinInterstitialAdDialog: uses up the given ad if it is the waiting interstitial. */
    public boolean takeReadyInterstitial(AppLovinAd ad) {
        if (ad == null || ad != readyInterstitial) return false;
        readyInterstitial = null;
        return true;
    }
}
