package com.group.gp.lt.ad.channel.adsprinkle.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One house ad from the server's list: the advertised app, its image and whether it was shown.
 */
public class SprinkleItem {

	private String packageName;
	private String imageUrl;
	/**
	 * Not read from the JSON; it changes only through setShowState.
	 */
	private int showState = 0;

	/**
	 * getString throws when either key is missing, so no item is built with a missing package or
	 * image URL.
	 */
	public SprinkleItem(JSONObject ad) throws JSONException {
		packageName = ad.getString("package_name");
		imageUrl = ad.getString("image_url");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getShowState() {
		return showState;
	}

	public void setShowState(int showState) {
		this.showState = showState;
	}
}
