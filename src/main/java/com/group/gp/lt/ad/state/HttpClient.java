/*
 * Sends one blocking request per call: POST with a JSON body when a body is given, GET otherwise.
 * It returns the UTF-8 body only for status 200, returns "" for any other status or exception, and
 * disconnects in finally.
 */
package com.group.gp.lt.ad.state;

import com.group.gp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for background threads. Each returns the response body, or "" on any
 * failure.
 */
public class HttpClient {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	public static String get(String url) {
		return send(url, null);
	}

	public static String request(String url) {
		return send(url, null);
	}

	public static String post(String url, String jsonBody) {
		// A null body becomes "", so the call still goes out as POST; only a null reaching send
		// means GET.
		return send(url, jsonBody == null ? "" : jsonBody);
	}

	private static String send(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Any status but 200, such as 204 or 404, yields "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two 4096-byte reads stays whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.logException(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
