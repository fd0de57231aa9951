// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** Obtained from MobileAds.getRewardedVideoAdInstance, which holds the implementation. */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}
