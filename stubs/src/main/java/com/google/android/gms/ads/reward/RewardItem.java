// Stand-in for the Google Mobile Ads SDK's RewardItem: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
