/*
 * Downloads an image over HTTP with a 10 s connect and 15 s read timeout and decodes it to a
 * Bitmap.
 */
package com.group.gp.lt.ad.channel.adsprinkle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.group.gp.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes ad images.
 */
public class ImageLoader {

	/**
	 * Returns null when the download or the decoding fails.
	 */
	public static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			// decodeStream also returns null when the bytes are not an image, so null covers both
			// a failed download and a failed decode.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
