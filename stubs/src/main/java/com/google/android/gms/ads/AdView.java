// Stand-in for the Google Mobile Ads SDK's AdView: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A banner view that draws a solid AdMob-blue block where the ad would be. */
public class AdView extends View {

    private String adUnitId;
    private AdListener listener;
    private AdSize adSize;
    private volatile boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(66, 133, 244));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The unit id and size are ignored in this stub; the real AdView throws when either is unset.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        final int failCode = MobileAds.failLoadsWithCode;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (failCode != -1) {
                    listener.onAdFailedToLoad(failCode);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
