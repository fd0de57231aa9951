// Stand-in for the Facebook Audience Network SDK's AdListener: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
