// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
