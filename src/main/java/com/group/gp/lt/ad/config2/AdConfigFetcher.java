/*
 * Fetches the ad config by appending a device query to the configured URL and returns the HTTP
 * body, or an empty string if the request throws.
 */
package com.group.gp.lt.ad.config2;

import android.content.Context;

import com.common.UrlConfig;
import com.group.gp.lt.ad.state.DeviceInfo;
import com.group.gp.lt.ad.state.HttpClient;

public class AdConfigFetcher {

	private Context context = null;

	public AdConfigFetcher(Context context) {
		this.context = context;
	}

	public String fetchAdConfig() {
		String urlStr = UrlConfig.getInstance().getURL_REQ_ADCONFIG();
		// A question mark is added only when the URL has none.
		if (!urlStr.contains("?")) {
			urlStr += "?";
		}
		urlStr += DeviceInfo.buildQuery(context);
		String resp = "";
		try {
			resp = HttpClient.get(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
}
