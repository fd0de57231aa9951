// Stand-in for the Mintegral SDK's MIntegralSDK: a plain replacement so the SDK's code runs here (see README.md).
package com.mintegral.msdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    /** Set only by tests: when not -1, every load fails with this code as its error message. */
    public static int failLoadsWithCode = -1;

    private Map<String, String> configuration;

    /** Called by MIntegralSDKFactory, which hands out the one instance. */
    public MIntegralSDK() {
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Application application) {
        this.configuration = configuration;
    }

    /** Runs r on the main looper; used by the stand-in handlers for their callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
