// Stand-in for the Mintegral SDK's InterstitialListener: a plain replacement so the SDK's code runs here (see README.md).
package com.mintegral.msdk.out;

public interface InterstitialListener {

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errorMsg);

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errorMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
