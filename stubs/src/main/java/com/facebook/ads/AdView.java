// Stand-in for the Facebook Audience Network SDK's AdView: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner view that draws a solid Facebook-blue block where the ad would be. */
public class AdView extends View implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private volatile boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setBackgroundColor(Color.rgb(24, 119, 242));
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) return;
        final int failCode = AdError.failLoadsWithCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (failCode != -1) {
                    listener.onError(AdView.this, AdError.forFailedLoad(failCode));
                } else {
                    // This stub never calls onLoggingImpression or onAdClicked, unlike the real
                    // banner once it is shown or tapped.
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
