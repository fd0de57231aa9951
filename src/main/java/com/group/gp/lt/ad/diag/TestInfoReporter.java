/*
 * Sends diagnostic test messages about the host app to a test-log endpoint, but only after
 * reportEnvironment finds both marker files on external storage and sets the shared enabled flag.
 * reportEnvironment and reportMetaKeys gather the game id, app name, version, package name,
 * signing hashes and manifest meta-data values, and pass each one to postTestLog with a right or
 * wrong result. postTestLog posts each message on its own thread. Calling reportMetaKeys before
 * reportEnvironment sends nothing, because enabled is still false.
 */
package com.group.gp.lt.ad.diag;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;

import com.common.UrlConfig;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.log.AdLogStore;
import com.group.gp.lt.ad.state.AdConfig2;
import com.group.gp.lt.ad.state.HttpClient;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Reports environment info for ads testing
 */
public class TestInfoReporter {

	/**
	 * Set by reportEnvironment when both marker files exist, and cleared if its outer body throws;
	 * postTestLog does nothing while this is false.
	 */
	private static boolean enabled = false;
	/**
	 * Cached game id, where empty means not yet resolved; reportEnvironment and postTestLog both
	 * try to fill it from the stored cg id.
	 */
	private static String gameId = "";

	public static void reportEnvironment() {
		try {
			String filePath1 = Environment.getExternalStorageDirectory().getPath()
					+ "/.aa/aa/aa/aaa.txt";
			String filePath2 = Environment.getExternalStorageDirectory().getPath()
					+ "/.bb/bb/bb/bbb.txt";
			File f1 = new File(filePath1);
			File f2 = new File(filePath2);
			// Both files must exist, otherwise the method returns without enabling reporting or
			// sending anything.
			if (f1.exists() && f2.exists()) {
				enabled = true;
			} else {
				return;
			}

			try {
				if ("".equals(gameId)) {
					String id = AdLogStore.getCgId(AdManager.getActivity());
					if (id != null && !id.equals("") && id.contains("_")) {
						// Takes the second underscore-separated part, so "abc_123_x" gives "123";
						// an id without an underscore leaves gameId empty.
						gameId = id.split("_")[1];
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			if (gameId == null || "".equals(gameId)) {
				postTestLog("游戏id：gameId未找到", false);
			} else {
				postTestLog("游戏id：" + gameId, true);
			}

			// app name
			try {
				// getResourceId returns 0 when app_name is missing, so getString throws and the
				// catch posts the fallback message instead.
				String appName = AdManager.getActivity()
						.getString(
								getResourceId(AdManager.getActivity(), "app_name", "string"));
				postTestLog("游戏名：" + appName, true);
			} catch (Exception e) {
				Logger.logException(e);
				postTestLog("游戏名：没有app_name属性", true);
			}

			// app version
			try {
				PackageManager manager = AdManager.getActivity()
						.getApplicationContext().getPackageManager();
				PackageInfo info;
				info = manager.getPackageInfo(AdManager.getActivity()
						.getPackageName(), 0);
				int version = info.versionCode;
                String versionName = info.versionName;
				postTestLog("版本：" + version, true);
				postTestLog("版本号：" + versionName, true);

			} catch (Exception e) {
				Logger.logException(e);
			}

			// package_name
			postTestLog("游戏包名：" + AdManager.getActivity().getPackageName(), true);

			// SDK Version
			postTestLog("广告SDK版本：" + AdManager.channelId, true);

			// Fb hash值
			try {
				PackageInfo packageInfo = AdManager
						.getActivity()
						.getPackageManager()
						.getPackageInfo(AdManager.getActivity().getPackageName(),
								PackageManager.GET_SIGNATURES);
				// One message is posted per signing certificate: the SHA-1 digest of its bytes,
				// Base64-encoded.
				for (Signature signature : packageInfo.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					String hashValue = Base64.encodeToString(md.digest(),
							Base64.DEFAULT);
					postTestLog("FB Hash值：" + hashValue, true);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		} catch (Exception e) {
			Logger.logException(e);
			// Stops later posts after an unexpected failure; threads that have already started
			// still run.
			enabled = false;
		}
	}

	/**
	 * Looks up a resource id by name and type in the context's own package, and returns 0 when it
	 * is not found or the lookup throws.
	 */
	public static int getResourceId(Context context, String name, String type) {
		int id = 0;
		try {

			id = context.getApplicationContext().getResources()
					.getIdentifier(name, type, context.getPackageName());

		} catch (Exception e) {
			Logger.logException(e);
		}

		return id;
	}

	/**
	 * Compares four manifest meta-data values with the matching keys in AdConfig2.overrides and
	 * posts one message per key. Each is right only when both values are present and equal, and
	 * wrong when the manifest value is missing, the override is absent, or the two differ.
	 */
	public static void reportMetaKeys() {

		try {
			ApplicationInfo appInfo = AdManager
					.getActivity()
					.getPackageManager()
					.getApplicationInfo(AdManager.getActivity().getPackageName(),
							PackageManager.GET_META_DATA);

			String flurryApiKey = "";
			try {
				// A missing metaData bundle throws here; the catch leaves the value empty, so it
				// is reported as missing.
				flurryApiKey = appInfo.metaData.getString("flurryApiKey");
			} catch (Exception ex) {
				Logger.logException(ex);
			}
			if (flurryApiKey == null || "".equals(flurryApiKey)) {
				postTestLog("Flurry Id：flurry插件未添加", false);
			} else if (AdConfig2.overrides != null
					&& AdConfig2.overrides.containsKey("FlurryId")) {
				if (flurryApiKey.equals(AdConfig2.overrides.get("FlurryId"))) {
					postTestLog("实际使用Flurry Id<<" + flurryApiKey + ">> 与后台配置相同",
							true);
				} else {
					postTestLog("实际使用Flurry Id<<" + flurryApiKey + ">> 与后台配置不符",
							false);
				}
			} else {
				postTestLog("Flurry Id：后台未配FlurryId", false);
			}

			String facebookAppId = "";
			try {
				facebookAppId = appInfo.metaData
						.getString("com.facebook.sdk.ApplicationId");
			} catch (Exception ex) {
				Logger.logException(ex);
			}
			if (facebookAppId == null || "".equals(facebookAppId)) {
				postTestLog("FB AppId：未打FB插件", false);
			} else if (AdConfig2.overrides != null
					&& AdConfig2.overrides.containsKey("FacebookAppId")) {
				if (facebookAppId
						.equals(AdConfig2.overrides.get("FacebookAppId"))) {
					postTestLog("实际使用Facebook AppId<<" + facebookAppId
							+ ">> 与后台配置相同", true);
				} else {
					postTestLog("实际使用Facebook AppId<<" + facebookAppId
							+ ">> 与后台配置不符", false);
				}
			} else {
				postTestLog("FB AppId：后台未配Facebook AppId", false);
			}

			String applovinKey = "";
			try {
				applovinKey = appInfo.metaData.getString("applovin.sdk.key");
			} catch (Exception ex) {
				Logger.logException(ex);
			}
			if (applovinKey == null || "".equals(applovinKey)) {
				postTestLog("applovin key：manifest未配置", false);
			} else if (AdConfig2.overrides != null
					&& AdConfig2.overrides.containsKey("applovin_key")) {
				if (applovinKey.equals(AdConfig2.overrides.get("applovin_key"))) {
					postTestLog("实际使用applovin key<<" + applovinKey
							+ ">> 与后台配置相同", true);
				} else {
					postTestLog("实际使用applovin key<<" + applovinKey
							+ ">> 与后台配置不符", false);
				}
			} else {
				postTestLog("applovin key：后台未配applovin key", false);
			}

			String umengKey = "";
			try {
				umengKey = appInfo.metaData.getString("UMENG_APPKEY");
			} catch (Exception ex) {
				Logger.logException(ex);
			}

			if (umengKey == null || "".equals(umengKey)) {
				postTestLog("umeng_appkey：umeng插件未添加", false);
			} else if (AdConfig2.overrides != null
					&& AdConfig2.overrides.containsKey("umeng_appkey")) {
				if (umengKey.equals(AdConfig2.overrides.get("umeng_appkey"))) {
					postTestLog("实际使用umeng appkey<<" + umengKey + ">> 与后台配置相同",
							true);
				} else {
					postTestLog("实际使用umeng appkey<<" + umengKey + ">> 与后台配置不符",
							false);
				}
			} else {
				postTestLog("umeng appkey：后台未配umeng_appkey", false);
			}

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Posts the message on a new thread as JSON with game_id, msg and result set to right or
	 * wrong. It does nothing while disabled and drops the message if no game id can be resolved.
	 */
	public static void postTestLog(final String msg, final boolean success) {

		if (enabled) {
			new Thread() {
				public void run() {
					try {
						// The lookup is retried so that messages can still be sent once the cg id
						// becomes available.
						if ("".equals(gameId)) {
							String id = AdLogStore.getCgId(AdManager.getActivity());
							if (id != null && !id.equals("") && id.contains("_")) {
								gameId = id.split("_")[1];
							}
						}
						if (!"".equals(gameId)) {
							JSONObject obj = new JSONObject();
							obj.put("game_id", gameId);
							obj.put("msg", "测试日志:[ " + msg + " ]");
							if (success) {
								obj.put("result", "right");
							} else {
								obj.put("result", "wrong");
							}
							HttpClient.post(
									UrlConfig.getInstance().getURL_TEST_LOG(), obj
											.toString());
						}
					} catch (Exception e) {
						Logger.logException(e);
					}

				};
			}.start();
		}
	}

}
