/*
 * Collects device and app identity for ad requests. This covers the channel and game from the
 * stored cgId, the ad version, package name, Android release, model, SIM operator code and Android
 * id, plus three fingerprints of the app's signing certificate. The same data comes out as a query
 * string, with or without a package list and screen flag, or merged into a caller's JSON object.
 * Each builder returns an empty string when cgId lacks an underscore or a step throws, and strips
 * all whitespace from its result.
 */
package com.group.gp.lt.ad.state;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.log.AdLogStore;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

	/**
	 * Returns the query without a leading "?". packages is inserted as given, and screen is 0 for
	 * landscape and 1 for portrait.
	 */
	public static String buildQueryWithPackages(Context context, boolean isLandscape, String packages) {
		String query = "";
		try {
			String cgId = AdLogStore.getCgId(context);
			String channelId = "";
			String game_id = "";

			// For "12_34", channel_id is 12 and gameId is 34. "12_" splits into one part, so the
			// index throws and the empty query is returned, because nothing was appended yet.
			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				channelId = cgId.split("_")[0];
				game_id = cgId.split("_")[1];

				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String providers = tm.getSimOperator();
				if (providers == null || "".equals(providers)) {
					providers = "";
				}
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				query += "gameId=" + game_id + "&channel_id=" + channelId;
				query += "&adversion=" + AdManager.channelId;
				if (isLandscape) {
					query += "&screen=0";
				} else {
					query += "&screen=1";
				}
				query += "&package_list=" + packages;
				query += "&packageName=" + context.getPackageName();
				query += "&android_version=" + Build.VERSION.RELEASE;
				query += "&mnc=" + providers;
				query += "&android_id=" + androidId;
				query += "&device=" + Build.MODEL;

				String md5 = getMd5Signature(context);
				String sha1 = getSha1Signature(context);
				String fb_hash = getFbHash(context);

				query += "&md5=" + md5;
				query += "&sha1=" + sha1;
				query += "&fbhash=" + fb_hash;
				// Removes every whitespace character, including the line break that Base64.DEFAULT
				// ends fbhash with and any spaces in the model, so "Pixel 5" is sent as "Pixel5".
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(query);
				query = m.replaceAll("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
	}

	public static String buildQuery(Context context) {
		String query = "";
		try {
			String cgId = AdLogStore.getCgId(context);
			String channelId = "";
			String game_id = "";

			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				channelId = cgId.split("_")[0];
				game_id = cgId.split("_")[1];

				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String providers = tm.getSimOperator();
				if (providers == null || "".equals(providers)) {
					providers = "";
				}
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Holds the same fields as buildQueryWithPackages but without screen and
				// package_list, and with device placed before mnc.
				query += "gameId=" + game_id + "&channel_id=" + channelId;
				query += "&adversion=" + AdManager.channelId;
				query += "&packageName=" + context.getPackageName();
				query += "&android_version=" + Build.VERSION.RELEASE;
				query += "&device=" + Build.MODEL;
				query += "&mnc=" + providers;
				query += "&android_id=" + androidId;

				String md5 = getMd5Signature(context);
				String sha1 = getSha1Signature(context);
				String fb_hash = getFbHash(context);

				query += "&md5=" + md5;
				query += "&sha1=" + sha1;
				query += "&fbhash=" + fb_hash;
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(query);
				query = m.replaceAll("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * Returns the Base64 SHA-1 digest of the first signature whose encoding is non-empty, or an
	 * empty string when the package lookup fails.
	 */
	private static String getFbHash(Context activity) {
		try {
			String pkgName = activity.getApplicationContext().getPackageName();
			int flags = PackageManager.GET_SIGNATURES;
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pkgName, flags);

			Signature[] signs = packageInfo.signatures;
			for (Signature sign : signs) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sign.toByteArray());
				String hashString = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				if (hashString != null && !"".equals(hashString)) {

					return hashString;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 获取签名的MD5值
	 */
	public static String getMd5Signature(Context context) {
		String md5Signature = "";
		try {
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			int flags = PackageManager.GET_SIGNATURES;
			// 获得包的所有内容信息类
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), flags);
			// 签名信息
			Signature[] signatures = pkgInfo.signatures;
			// An empty signatures array throws here, and the catch turns that into an empty
			// result.
			Signature sign = signatures[0];
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sign.toByteArray());

			// The MD5 digest is 16 bytes, so the result is 16 colon-separated pairs of hex digits.
			md5Signature = toHexString(md.digest());
			if (md5Signature == null || "".equals(md5Signature)) {
				md5Signature = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5Signature;
	}

	/**
	 * 获取签名的SHA-1值
	 */
	public static String getSha1Signature(Context context) {
		String sha1Signature = "";
		try {
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			int flags = PackageManager.GET_SIGNATURES;
			// 获得包的所有内容信息类
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), flags);
			// 签名信息
			Signature[] signatures = pkgInfo.signatures;
			Signature sign = signatures[0];

			MessageDigest md;
			// A digest failure returns the empty string straight away; the outer catch handles
			// failures in the package lookup.
			try {
				md = MessageDigest.getInstance("SHA1");
				md.update(sign.toByteArray());
				sha1Signature = toHexString(md.digest());
			} catch (Exception e) {
				e.printStackTrace();
				return sha1Signature;
			}

			if (sha1Signature == null || "".equals(sha1Signature)) {

				sha1Signature = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sha1Signature;
	}

	/**
	 * 将经过数字签名得到的散列值转换为16进制的字符串
	 */
	public static String toHexString(byte[] digests) {
		// Each byte becomes two uppercase hex digits, and the pairs are joined by colons, so bytes
		// 0x0A and 0xFF give "0A:FF"; an empty array gives "".
		StringBuffer signBuffer = new StringBuffer();
		int length = digests.length;
		for (int index = 0; index < length; index++) {
			appendHexByte(digests[index], signBuffer);
			if (index < length - 1) {
				signBuffer.append(":");
			}
		}
		return signBuffer.toString();
	}

	/**
	 * 返回16进制的字节表示形式
	 */
	public static void appendHexByte(byte hex, StringBuffer signBuffer) {
		// For a negative byte such as -1, int promotion sets the high bits, but the masks keep
		// each index in 0..15: -1 & 0xf0 is 0xF0, and shifted right by 4 it is 15, which gives
		// 'F'.
		char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		// append high 4 bit
		signBuffer.append(DIGITS[(hex & 0xf0) >> 4]);
		// append low 4 bit
		signBuffer.append(DIGITS[hex & 0x0f]);
	}

	/**
	 * Adds the fields to jsonData itself, so the caller's object is changed, and returns its text
	 * with whitespace removed, even inside values such as the model name. jsonData is left
	 * untouched when cgId has no underscore.
	 */
	public static String buildJsonBody(JSONObject jsonData, Context context) {
		String result = "";
		try {

			String cgId = AdLogStore.getCgId(context);
			String channelId = "";
			String game_id = "";

			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				channelId = cgId.split("_")[0];
				game_id = cgId.split("_")[1];

				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String providers = tm.getSimOperator();
				if (providers == null || "".equals(providers)) {
					providers = "";
				}
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				jsonData.put("gameId", game_id);
				jsonData.put("channel_id", channelId);
				jsonData.put("adversion", AdManager.channelId);
				jsonData.put("android_version", Build.VERSION.RELEASE);
				jsonData.put("device", Build.MODEL);
				jsonData.put("mnc", providers);
				jsonData.put("android_id", androidId);

				String md5 = getMd5Signature(context);
				String sha1 = getSha1Signature(context);
				String fb_hash = getFbHash(context);

				jsonData.put("md5", md5);
				jsonData.put("sha1", sha1);
				jsonData.put("fbhash", fb_hash);

				result = jsonData.toString();
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(result);
				result = m.replaceAll("");

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return result;
	}
}
