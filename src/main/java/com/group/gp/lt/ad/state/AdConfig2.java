/*
 * Answers key lookups for ad settings and keeps small values in SharedPreferences. Settings come
 * from the ad_config properties asset, loaded lazily into group 1 of a map of groups. A lookup
 * checks the overrides map first, then the group chosen by selectedId, then the first group
 * holding the key, and last the caller's default. The preference helpers share one cached instance
 * opened from AdManager's activity, which must exist before first use.
 */
package com.group.gp.lt.ad.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.norvofen.Sdk4Unity;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class AdConfig2 {

	/**
	 * Maps group ids to key/value maps; loadConfig only ever fills id 1.
	 */
	private static HashMap<Integer, HashMap<String, String>> configGroups = new HashMap<Integer, HashMap<String, String>>();
	public static HashMap<String, String> overrides = new HashMap<String, String>();
	public static boolean loaded = false;
	public static int selectedId = -1;

	@SuppressWarnings("unchecked")
	public static String getConfig(String key, String defaultValue) {
		try {
			loadConfig(false);
			String value = null;
			if (overrides != null && overrides.containsKey(key)) {
				// An override wins even over a group value and is trimmed. A null override value
				// throws, and the caught exception returns defaultValue.
				value = overrides.get(key).trim();
			} else {
				int id = 1;
				// selectedId is used only when it is positive and present, so -1 falls back to
				// group 1.
				if (selectedId > 0 && configGroups.containsKey(selectedId)) {
					id = selectedId;
				}
				if (!configGroups.containsKey(id)) {
					id = 1;
				}
				HashMap<String, String> group = configGroups.get(id);
				if (group != null && group.containsKey(key)) {
					value = group.get(key);
				} else {
					value = "";
				}
				Logger.logDebug(key + " 从 " + id + " 获取到值为：" + value);
				// A key present with an empty value is treated as missing. It ends at defaultValue
				// unless the first group in the map's iteration order that contains the key has a
				// non-empty value.
				if ("".equals(value)) {
					// 轮询所有配置组，取第一个包含该key的配置组的值。
					Iterator<Integer> keys = configGroups.keySet().iterator();
					int groupId = -1;
					while (keys.hasNext()) {
						groupId = keys.next();
						HashMap<String, String> aGroup = configGroups.get(groupId);
						if (aGroup == null) {
							continue;
						}
						if (aGroup.containsKey(key)) {
							value = aGroup.get(key);
							break;
						}
					}
					Logger.logDebug(key + " 从 " + groupId + " 从新获取到值为：" + value);
				}
				if ("".equals(value)) {
					value = defaultValue;
				}
				Logger.logDebug(key + " 最终为 " + value);
			}
			return value;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return defaultValue;
	}

	@SuppressWarnings({ "unchecked", "resource" })
	public static void loadConfig(boolean reload) {
		if (reload) {
			if (configGroups != null) {
				configGroups.clear();
			}
		}
		// When the asset has no properties nothing is stored and the groups stay empty, so every
		// later getConfig reads the asset again.
		if (configGroups == null || configGroups.size() <= 0) {
			// 如果配置组为空在加载。
			InputStream is = null;
			// A missing or unreadable asset shows an alert and leaves the groups empty. The stream
			// is closed either way.
			try {
				is = AdManager.getActivity().getAssets().open("ad_config");
				Properties p = new Properties();
				p.load(is);
				Enumeration<?> e = p.propertyNames();
				if (e != null && e.hasMoreElements()) {
					HashMap<String, String> config = new HashMap<String, String>();
					String key;
					while (e.hasMoreElements()) {
						try {
							key = e.nextElement().toString();
							String value = p.getProperty(key, "");
							// Keys and values are trimmed, so "a = b " is stored as "a" mapped to
							// "b".
							config.put(key.trim(), value.trim());
							Logger.logDebug("ad_config:" + key + " = " + value);
						} catch (Exception e1) {
							Logger.logException(e1);
						}
					}
					configGroups.put(1, config);
				}
			} catch (Exception e) {
				Logger.logException(e);
				Sdk4Unity.showAlertDialog("ad_config 文件不存在，请检查");
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	private static SharedPreferences prefs = null;

	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = AdManager.getActivity().getSharedPreferences("ad_info_file",
					Context.MODE_PRIVATE);
		}
		return prefs;

	}

	public static void putInt(String key, int value) {
		prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			// commit writes synchronously and returns only after the file is saved.
			editor.commit();
		}
	}

	public static int getInt(String key, int defaultValue) {
		prefs = getPrefs();
		if (prefs != null) {
			return prefs.getInt(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	public static void putString(String key, String value) {
		prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static String getString(String key, String defaultValue) {
		prefs = getPrefs();
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
}
