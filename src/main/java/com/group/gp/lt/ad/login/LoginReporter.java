/*
 * Sends one login report per call on a new background thread. The URL is built from the configured
 * login address plus the channel and game parsed from the stored cgId, the SIM operator code, the
 * Android id, and a flag set when a fixed file on external storage exists. Up to six attempts go
 * to the main address, sixty seconds apart. Only if all of them fail do up to six more go to the
 * fallback address.
 */
package com.group.gp.lt.ad.login;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.common.UrlConfig;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.log.AdLogStore;
import com.group.gp.lt.ad.state.HttpClient;

import java.io.File;

public class LoginReporter {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static LoginReporter instance = null;

	private LoginReporter() {

	}

	public static LoginReporter getInstance() {
		if (instance == null) {
			instance = new LoginReporter();
		}

		return instance;
	}

	/**
	 * Reports the login in a background thread, retrying the main URL and then the fallback URL.
	 */
	public void report(final Context context) {
		Thread reportThread = new Thread() {
			@Override
			public void run() {
				boolean res = false;
				int tryCount = 0;
				String reportUrl = null;
				String bodyString = null;
				// A null or empty body counts as a failed attempt, just like a thrown exception.
				// After the sixth failure tryCount is 6 and the loop ends, so at most five
				// one-minute pauses pass before the fallback starts.
				do {
					try {
						reportUrl = UrlConfig.getInstance().getURL_USER_LOGIN();
						String cgId = AdLogStore.getCgId(context);
						String channelId = "";
						String game_id = "";
						// The cgId must look like "channel_game", for example "12_34", to be sent.
						// Without it, the query starts with mnc.
						if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
							// For "12_34", channelId is "12" and game_id is "34". A value like
							// "12_" splits into one part, so the index throws and the attempt
							// counts as failed.
							channelId = cgId.split("_")[0];
							game_id = cgId.split("_")[1];
							String suffix = "?gameId=" + game_id + "&channel_id=" + channelId;
							reportUrl += suffix;
						}

						TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						String providers = tm.getSimOperator();
						if (providers == null || "".equals(providers)) {
							providers = "";
						}
						// The separator depends on whether a "?" is already in the URL, giving for
						// example "...?gameId=34&channel_id=12&mnc=" versus "...?mnc=" when no
						// cgId was usable.
						reportUrl += (reportUrl.contains("?") ? "&" : "?") + "mnc=" + providers;
						String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						reportUrl += "&android_id=" + androidId;
						try {
							String filePath = Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/aaa.txt";
							File f = new File(filePath);
							if (f.exists()) {
								reportUrl += "&shua=1";
							}
						} catch (Exception e) {
							e.printStackTrace();
									
						}

						// The URL is rebuilt on every attempt, so a cgId stored between attempts
						// is picked up.
						bodyString = HttpClient.request(reportUrl);
						if (bodyString == null || "".equals(bodyString)) {
							tryCount++;
						} else {
							Logger.logDebug(bodyString);
							res = true;
							break;
						}
						if (tryCount > 5) {
							break;
						}
						Thread.sleep(60 * 1000);
					} catch (Exception e) {
						tryCount++;
						if (tryCount > 5) {
							break;
						}
						try {
							Thread.sleep(60 * 1000);
						} catch (Exception ee) {
							Logger.logException(ee);
						}
						Logger.logException(e);
					}
				} while (true);

				// The fallback loop repeats the same URL building and counting against the
				// alternate address, using its own counter.
				if (!res) {
					int fallbackTryCount = 0;
					do {
						try {
							reportUrl = UrlConfig.getInstance().getURL_USER_LOGIN_TMP();
							String cgId = AdLogStore.getCgId(context);
							String channelId = "";
							String game_id = "";
							if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
								channelId = cgId.split("_")[0];
								game_id = cgId.split("_")[1];
								String suffix = "?gameId=" + game_id + "&channel_id=" + channelId;
								reportUrl += suffix;
							}

							TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							String providers = tm.getSimOperator();
							if (providers == null || "".equals(providers)) {
								providers = "";
							}
							reportUrl += (reportUrl.contains("?") ? "&" : "?") + "mnc=" + providers;
							String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
							reportUrl += "&android_id=" + androidId;
							try {
								String filePath = Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/aaa.txt";
								File f = new File(filePath);
								if (f.exists()) {
									reportUrl += "&shua=1";
								}
							} catch (Exception e) {
								e.printStackTrace();
										
							}
							bodyString = HttpClient.request(reportUrl);
							if (bodyString == null || "".equals(bodyString)) {
								fallbackTryCount++;
							} else {
								Logger.logDebug(bodyString);
								res = true;
								break;
							}
							if (fallbackTryCount > 5) {
								break;
							}
							Thread.sleep(60 * 1000);
						} catch (Exception e) {
							fallbackTryCount++;
							if (fallbackTryCount > 5) {
								break;
							}
							try {
								Thread.sleep(60 * 1000);
							} catch (Exception ee) {
								Logger.logException(ee);
							}
							Logger.logException(e);
						}
					} while (true);

				}
			}
		};

		reportThread.start();
	}

}
