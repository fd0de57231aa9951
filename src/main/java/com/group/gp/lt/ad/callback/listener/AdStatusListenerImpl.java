package com.group.gp.lt.ad.callback.listener;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.callback.AdStatusListener;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.manager.AdManager;

/**
 * Every callback here ends by handing the channel and type to the static AdManager.onAdFailed.
 */
public class AdStatusListenerImpl implements AdStatusListener {

    @Override
    public void onAdLoaded(ChannelType adChannel, AdGroup.AdType adType) {
        com.group.gp.lt.ad.AdManager.onAdFailed(adChannel, adType);

    }

    @Override
    public void onAdShowed(ChannelType adChannel, AdGroup.AdType adType, int index) {
        // The event is reported before play success is notified, so the report goes out even if a
        // listener of notifyPlaySuccess throws.
        AdManager.getInstance().recordEvent(adChannel, adType, index);
        AdManager.getInstance().notifyPlaySuccess(adType, index);
        com.group.gp.lt.ad.AdManager.onAdFailed(adChannel, adType);
    }

    @Override
    public void onAdClicked(ChannelType adChannel, AdGroup.AdType adType, int index) {
        AdManager.getInstance().recordEvent(adChannel, adType, index);
        com.group.gp.lt.ad.AdManager.onAdFailed(adChannel, adType);
    }

    @Override
    public void onAdClosed(ChannelType adChannel, AdGroup.AdType adType) {
        com.group.gp.lt.ad.AdManager.onAdFailed(adChannel, adType);
    }

    @Override
    public void onAdFailed(ChannelType adChannel, AdGroup.AdType adType, String type, int code) {
        // Only the type string is logged; the numeric code goes on to notifyPlayFailed.
        Logger.logDebug(adChannel + " , " + type);
        AdManager.getInstance().notifyPlayFailed(adType, code);
        com.group.gp.lt.ad.AdManager.onAdFailed(adChannel, adType);
    }
}
