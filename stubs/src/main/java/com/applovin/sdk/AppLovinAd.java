// Stand-in for the AppLovin SDK's AppLovinAd: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

/** One ad delivered by a load; the SDK's code only passes it around. */
public interface AppLovinAd {
}
