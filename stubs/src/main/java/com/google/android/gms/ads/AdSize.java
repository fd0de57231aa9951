// Stand-in for the Google Mobile Ads SDK's AdSize: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads;

public class AdSize {

    /** The 320x50 dp banner size. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
