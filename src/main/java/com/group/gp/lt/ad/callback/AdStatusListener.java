package com.group.gp.lt.ad.callback;

import com.group.gp.lt.ad.channel.AdChannel2;
import com.group.gp.lt.ad.config.AdGroup;

/**
 * Callbacks a channel raises for one ad type; index is passed through as the caller gives it.
 */
public interface AdStatusListener {

    void onAdLoaded(AdChannel2 adChannel, AdGroup.AdType adType);

    void onAdShowed(AdChannel2 adChannel, AdGroup.AdType adType, int index);

    void onAdFailed(AdChannel2 adChannel, AdGroup.AdType adType, String type, int code);

    void onAdClosed(AdChannel2 adChannel, AdGroup.AdType adType);

    void onAdClicked(AdChannel2 adChannel, AdGroup.AdType adType, int index);
}
