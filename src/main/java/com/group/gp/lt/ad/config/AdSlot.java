package com.group.gp.lt.ad.config;

import com.group.gp.lt.ad.callback.AdStateListener;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

/**
 * Plain holder: channel type, ad kind, rewarded flag, id and listener for one slot.
 */
public class AdSlot {
	public ChannelType channelType = ChannelType.Null;
	public AdType type;
	public boolean rewarded = false;
	public int adId;
	public AdStateListener listener;
}
