package com.group.gp.lt.ad.manager;

import android.app.Activity;

import com.group.gp.log.Logger;

/**
 * Marks the SDK as started once every channel has been started.
 */
public class SdkInitializer {

	private static SdkInitializer instance = null;

	public static SdkInitializer getInstance() {
		if (instance == null) {
			instance = new SdkInitializer();
		}
		return instance;
	}

	/**
	 * activity is not used. Repeated calls only log again and set loaded again.
	 */
	public void init(Activity activity) {
		Logger.log("sdk started");
		com.group.gp.lt.ad.AdManager.loaded = true;
	}
}
