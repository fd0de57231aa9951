// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/** Shows interstitials that the SDK instance's ad service has loaded. */
public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener displayListener;
    /**
     * The click listener is stored but never called in this stub, unlike the SDK, which reports
     * taps on the ad.
     */
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    /** True while an interstitial loaded through the ad service has not been shown yet. */
    public boolean isAdReadyToDisplay() {
        return sdk.getAdService().hasReadyInterstitial();
    }

    /** Shows the given ad if it is the loaded, unshown interstitial: displayed, then hidden. Otherwise does nothing. */
    public void showAndRender(final AppLovinAd ad) {
        if (!sdk.getAdService().takeReadyInterstitial(ad)) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) displayListener.adDisplayed(ad);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) displayListener.adHidden(ad);
            }
        });
    }
}
