/*
 * Reads typed values out of a JSONObject and returns the caller's default when the object is null,
 * the key is missing or conversion fails; failures are only printed.
 */
package com.group.gp.lt.ad.state;

import org.json.JSONObject;

public class JsonUtil {

	public static String getString(final JSONObject obj, final String key,
			final String defaultValue) {
		String result = defaultValue;
		if (obj != null && obj.has(key)) {
			try {
				// A JSON null comes back as JSONObject.NULL, so the result is the text "null"
				// rather than the default.
				Object object = obj.get(key);
				if (object != null) {
					result = object.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static int getInt(final JSONObject obj, final String key,
			final int defaultValue) {
		int result = defaultValue;
		if (obj != null && obj.has(key)) {
			try {
				// getInt also converts numeric strings and truncates doubles, so "7" or 7.9 yields
				// 7.
				result = obj.getInt(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static int getIntFromString(final JSONObject obj, final String key,
			final int defaultValue) {
		int result = defaultValue;
		if (obj != null && obj.has(key)) {
			try {
				Object object = obj.get(key);
				if (object != null) {
					// Unlike getInt, parsing the text rejects "7.0" and 7.5, and both return
					// defaultValue.
					result = Integer.parseInt(String.valueOf(object));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static float getFloat(final JSONObject obj, final String key,
			final float defaultValue) {
		float fRet = defaultValue;
		if (obj != null && obj.has(key)) {
			try {
				Object object = obj.get(key);
				if (object != null) {
					fRet = Float.parseFloat(String.valueOf(object));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fRet;
	}
}
