/*
 * Turns an ad network's load error into a JSON record with network, ad type, code and message, and
 * sends it through the show log of the current activity. Any failure while building or sending is
 * only logged.
 */
package com.group.gp.lt.ad.manager;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.log2.LogSender;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;

/**
 * Sends an ad network's load error to the server's show/error log, the route reportError uses.
 */
public class ErrorCodeMapper {

	private static ErrorCodeMapper instance = null;

	public static ErrorCodeMapper getInstance() {
		if (instance == null) {
			instance = new ErrorCodeMapper();
		}
		return instance;
	}

	public void report(String platform, String adType, String code) {
		send(platform, adType, code, "");
	}

	public void report(String platform, String adType, int code) {
		send(platform, adType, code, "");
	}

	public void report(String platform, String adType, int code, String message) {
		send(platform, adType, code, message);
	}

	/**
	 * Code is an Object so string and integer codes keep their own JSON type; the forms without a
	 * message send an empty one.
	 */
	private void send(String platform, String adType, Object code, String message) {
		try {
			JSONObject json = new JSONObject();
			json.put("ad_name", platform);
			json.put("ad_type", adType);
			json.put("error_code", code);
			json.put("error_msg", message);
			LogSender.getInstance(com.group.gp.lt.ad.AdManager.getActivity()).sendShowAdLog(json);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Uses the enum constant's position as the numeric code, so reordering the UnityAdsError
	 * constants changes the codes sent.
	 */
	public int toErrorCode(UnityAds.UnityAdsError error) {
		return error.ordinal();
	}
}
