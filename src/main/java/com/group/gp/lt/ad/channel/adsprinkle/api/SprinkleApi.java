/*
 * Fetches the house-ad list from the server's sprinkle route plus a device query that carries the
 * package list, and parses the reply as JSON, through one shared instance.
 */
package com.group.gp.lt.ad.channel.adsprinkle.api;

import android.content.Context;

import com.common.UrlConfig;
import com.group.gp.lt.ad.state.DeviceInfo;
import com.group.gp.lt.ad.state.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the house-ad list from the server.
 */
public class SprinkleApi {

	private static SprinkleApi instance = null;
	private Context context;

	private SprinkleApi(Context context) {
		this.context = context;
	}

	public static SprinkleApi getInstance(Context context) {
		if (instance == null) {
			// Keeps the first Context it is given; a later call with another Context still gets
			// this instance.
			instance = new SprinkleApi(context);
		}
		return instance;
	}

	/**
	 * Throws JSONException when the server gives no list.
	 */
	public JSONObject fetchAds(boolean isLandscape, String packageList) throws JSONException {
		// HttpClient.get gives "" on any failure and new JSONObject("") throws, so a failed
		// request reaches the caller as JSONException.
		String url = UrlConfig.getInstance().getURL_SPRINKLE_ADS() + "?"
				+ DeviceInfo.buildQueryWithPackages(context, isLandscape, packageList);
		return new JSONObject(HttpClient.get(url));
	}
}
