// Stand-in for the AppLovin SDK's AppLovinSdk: a plain replacement so the SDK's code runs here (see README.md).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    /** Set only by tests: when not -1, every AppLovin ad load fails with this error code. */
    public static int failLoadsWithCode = -1;

    private static boolean initialized;
    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
