// Stand-in for the maker's FbSdkApi event reporter: a plain replacement so the SDK's code runs here (see README.md).
// Each click event just prints its arguments.
package com.fb.sdk;

public class FbSdkApi {

    public static void clickVideoButton(String adId) {
        System.out.println("FbSdkApi.clickVideoButton(" + adId + ")");
    }

    public static void clickVideoAd(String position, String adType, String platformName) {
        System.out.println("FbSdkApi.clickVideoAd(" + position + ", " + adType + ", " + platformName + ")");
    }

    public static void clickFullAd(String position, String adType, String platformName) {
        System.out.println("FbSdkApi.clickFullAd(" + position + ", " + adType + ", " + platformName + ")");
    }
}
