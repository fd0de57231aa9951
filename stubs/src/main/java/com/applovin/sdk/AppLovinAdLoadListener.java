// Stand-in for the AppLovin SDK's AppLovinAdLoadListener: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
