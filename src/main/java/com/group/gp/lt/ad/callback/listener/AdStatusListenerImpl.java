/*
 * Routes each channel ad callback to two managers. The singleton from the manager package records
 * shown and skipped events and reports play success or failure with the ad position. Opened and
 * closed callbacks carry no position, so they skip those steps.
 */
package com.group.gp.lt.ad.callback.listener;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.callback.AdStatusListener;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.manager.AdManager;

/**
 * Every callback here ends by handing the channel and type to the static AdManager.onAdStatus.
 */
public class AdStatusListenerImpl implements AdStatusListener {

    @Override
    public void onAdOpened(ChannelType adChannel, AdGroup.AdType adType) {
        com.group.gp.lt.ad.AdManager.onAdStatus(adChannel, adType);

    }

    @Override
    public void onAdShowed(ChannelType adChannel, AdGroup.AdType adType, int position) {
        // The event is recorded first, then the success notice goes out, and only then does the
        // status hook see the show.
        AdManager.getInstance().recordEvent(adChannel, adType, position);
        AdManager.getInstance().notifyPlaySuccess(adType, position);
        com.group.gp.lt.ad.AdManager.onAdStatus(adChannel, adType);
    }

    @Override
    public void onAdSkipped(ChannelType adChannel, AdGroup.AdType adType, int position) {
        // A skip is recorded like a show, but it sends neither a success nor a failure notice.
        AdManager.getInstance().recordEvent(adChannel, adType, position);
        com.group.gp.lt.ad.AdManager.onAdStatus(adChannel, adType);
    }

    @Override
    public void onAdClosed(ChannelType adChannel, AdGroup.AdType adType) {
        com.group.gp.lt.ad.AdManager.onAdStatus(adChannel, adType);
    }

    @Override
    public void onAdFailed(ChannelType adChannel, AdGroup.AdType adType, String reason, int position) {
        // Only the reason is logged; the position goes on to notifyPlayFailed.
        Logger.logDebug(adChannel + " , " + reason);
        AdManager.getInstance().notifyPlayFailed(adType, position);
        com.group.gp.lt.ad.AdManager.onAdStatus(adChannel, adType);
    }
}
