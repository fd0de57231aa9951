// Stand-in for the AppLovin SDK's AppLovinAdSize: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

public final class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
