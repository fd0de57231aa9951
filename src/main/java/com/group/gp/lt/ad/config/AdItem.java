/*
 * Holds one weighted channel entry of an ad group: a channel name whose ChannelType is derived
 * when the name is set, a weight and a limit.
 */
package com.group.gp.lt.ad.config;

import com.group.gp.lt.ad.channel.ChannelType;

public class AdItem {
	
	public int priority = 0;
	
	private String channelName;
	private int weight;
	private int limit;
	private ChannelType channelType;
	
	public void setChannelName(String channel) {
		channelName = channel;
		// channelType is assigned only here, so it stays null until a name is set.
		channelType = ChannelType.ParseType(channelName);
	}
	
	public ChannelType getChannelType() {
		return channelType;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
