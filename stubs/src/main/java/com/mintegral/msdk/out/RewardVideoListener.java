// Stand-in for the Mintegral SDK's RewardVideoListener: a plain replacement so the SDK's code runs here (see README.md).
package com.mintegral.msdk.out;

public interface RewardVideoListener {

    void onShowFail(String errorMsg);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onVideoAdClicked(String unitId);
}
