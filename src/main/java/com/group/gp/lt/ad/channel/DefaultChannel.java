/*
 * Fallback channel for types with no channel of their own. It logs after each base call, reports
 * the Null type and refuses play and show for every ad type.
 */
package com.group.gp.lt.ad.channel;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.config.AdGroup.AdType;

public class DefaultChannel extends AdChannel {

	/**
	 * Created eagerly, so every Manager call returns this one object.
	 */
	private static DefaultChannel instance = new DefaultChannel();
	
	public static DefaultChannel getInstance(){
		return instance;
	}
	
	@Override
	public void initVideo() {
		super.initVideo();
		Logger.log("DefaultChannel InitVideo");
	}
	
	@Override
    public void showAd(int id) {
		super.showAd(id);
		Logger.log("DefaultChannel ShowAd");
	}
	
	
	@Override
	public void showVideo(int id) {
		super.showVideo(id);
		Logger.log("DefaultChannel ShowVideo");
	}

	@Override
	public ChannelType getChannelType() {
		return ChannelType.Null;
	}

	@Override
	public boolean canPlay(AdType type) {
		return false;
	}

	@Override
	public boolean canShow(AdType type) {
		return false;
	}

}
