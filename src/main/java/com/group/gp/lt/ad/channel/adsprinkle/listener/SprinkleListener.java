package com.group.gp.lt.ad.channel.adsprinkle.listener;

/**
 * House-ad events; type is "banner" or "full", name the ad's cache key.
 */
public interface SprinkleListener {

	/**
	 * Close and load events carry only the type, never a name.
	 */
	void onAdClosed(String type);

	void onAdLoaded(String type);

	void onAdShown(String type, String name);

	void onAdClicked(String type, String name);

	void onNoAdToShow();

	void onRequestFailed();
}
