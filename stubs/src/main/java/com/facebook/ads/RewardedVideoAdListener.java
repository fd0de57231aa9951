// Stand-in for the Facebook Audience Network SDK's RewardedVideoAdListener: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
