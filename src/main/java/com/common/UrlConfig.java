package com.common;

import com.group.gp.lt.ad.state.AdConfig2;

/**
 * Addresses of the ad server. The server is the "serverUrl" setting of the ad_config asset (or
 * its ad_control override); each getter adds its route to it.
 */
public class UrlConfig {

	private static UrlConfig instance = null;

	/**
	 * Lazy and unlocked. The class keeps no state besides this field.
	 */
	public static UrlConfig getInstance() {
		if (instance == null) {
			instance = new UrlConfig();
		}
		return instance;
	}

	private String url(String path) {
		return AdConfig2.getConfig("serverUrl", "") + path;
	}

	public String getURL_REQ_ADCONFIG() {
		return url("/ad/config");
	}

	public String getURL_SEND_ADLOG() {
		return url("/log/ad");
	}

	public String getURL_SEND_TIME_LOG() {
		return url("/log/time");
	}

	public String getURL_SHOW_AD_LOG() {
		return url("/log/show");
	}

	public String getURL_TEST_LOG() {
		return url("/log/test");
	}

	public String getURL_USER_LOGIN() {
		return url("/user/login");
	}

	public String getURL_USER_LOGIN_TMP() {
		return url("/user/login_tmp");
	}

	public String getURL_SPRINKLE_ADS() {
		return url("/sprinkle/ads");
	}
}
