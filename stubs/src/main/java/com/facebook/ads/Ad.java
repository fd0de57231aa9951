// Stand-in for the Facebook Audience Network SDK's Ad: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

/** What every listener callback receives: the ad object that raised it. */
public interface Ad {

    String getPlacementId();
}
