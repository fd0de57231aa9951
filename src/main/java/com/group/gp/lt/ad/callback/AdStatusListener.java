package com.group.gp.lt.ad.callback;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup;

/**
 * Callbacks a channel raises for one ad type; position is the ad position of the show.
 */
public interface AdStatusListener {

    void onAdOpened(ChannelType adChannel, AdGroup.AdType adType);

    void onAdShowed(ChannelType adChannel, AdGroup.AdType adType, int position);

    void onAdFailed(ChannelType adChannel, AdGroup.AdType adType, String reason, int position);

    void onAdClosed(ChannelType adChannel, AdGroup.AdType adType);

    void onAdSkipped(ChannelType adChannel, AdGroup.AdType adType, int position);
}
