// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
