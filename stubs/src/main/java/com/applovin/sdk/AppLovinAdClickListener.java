// Stand-in for the AppLovin SDK's AppLovinAdClickListener: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
