// Stand-in for the Facebook Audience Network SDK's AdSize: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

public final class AdSize {

    /** A full-width banner 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
