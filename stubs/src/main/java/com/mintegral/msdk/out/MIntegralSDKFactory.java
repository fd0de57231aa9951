// Stand-in for the Mintegral SDK's MIntegralSDKFactory: a plain replacement so the SDK's code runs here (see README.md).
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {

    private static MIntegralSDK sdk;

    private MIntegralSDKFactory() {
    }

    public static synchronized MIntegralSDK getMIntegralSDK() {
        if (sdk == null) {
            sdk = new MIntegralSDK();
        }
        return sdk;
    }
}
