package com.group.gp.lt.ad.callback;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup;

/**
 * Callbacks a channel raises for one ad type; index is passed through as the caller gives it.
 */
public interface AdStatusListener {

    void onAdLoaded(ChannelType adChannel, AdGroup.AdType adType);

    void onAdShowed(ChannelType adChannel, AdGroup.AdType adType, int index);

    void onAdFailed(ChannelType adChannel, AdGroup.AdType adType, String type, int code);

    void onAdClosed(ChannelType adChannel, AdGroup.AdType adType);

    void onAdClicked(ChannelType adChannel, AdGroup.AdType adType, int index);
}
