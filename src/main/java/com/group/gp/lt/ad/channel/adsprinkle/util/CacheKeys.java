package com.group.gp.lt.ad.channel.adsprinkle.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Names of house ads and the bundled ad config.
 */
public class CacheKeys {

	/**
	 * The ad's name: the last path segment of its image URL without the extension.
	 */
	public static String fromUrl(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading dot, so ".png" stays ".png". "a.b.png" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The ad config bundled for the game in the asset "ad_data_<gameId>"; "" when there is none.
	 */
	public static String readLocalData(Context context, String gameId) {
		try {
			InputStream is = context.getAssets().open("ad_data_" + gameId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including a missing asset, gives "" instead of an exception.
			return "";
		}
	}
}
