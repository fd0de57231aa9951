// Stand-in for the Mintegral SDK's MTGInterstitialHandler: a plain replacement so the SDK's code runs here (see README.md).
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

import java.util.Map;

public class MTGInterstitialHandler {

    private InterstitialListener listener;
    private volatile boolean loaded;

    /** properties carries the unit id under "unit_id". */
    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, nothing is fetched for the unit id; failLoadsWithCode decides the
     * outcome.
     */
    public void preload() {
        final int failCode = MIntegralSDK.failLoadsWithCode;
        MIntegralSDK.post(new Runnable() {
            @Override
            public void run() {
                if (failCode != -1) {
                    loaded = false;
                    if (listener != null) listener.onInterstitialLoadFail(String.valueOf(failCode));
                } else {
                    loaded = true;
                    if (listener != null) listener.onInterstitialLoadSuccess();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            MIntegralSDK.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onInterstitialShowFail("no interstitial loaded");
                }
            });
            return;
        }
        loaded = false;
        MIntegralSDK.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialShowSuccess();
            }
        });
        // Closed at once, unlike the real SDK, where the user closes it.
        MIntegralSDK.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialClosed();
            }
        });
    }
}
