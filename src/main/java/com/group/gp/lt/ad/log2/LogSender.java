/*
 * Lazily created singleton that uploads ad logs on background threads. Time logs are posted one
 * per call. Show-ad logs build up in a JSON array that is resent in full on each call and cleared
 * only when the server replies exactly {"status":1}.
 */
package com.group.gp.lt.ad.log2;

import android.content.Context;

import com.common.UrlConfig;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.AdManager;
import com.group.gp.lt.ad.state.DeviceInfo;
import com.group.gp.lt.ad.state.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送log
 * 
 */
public class LogSender {

	public static LogSender instance = null;
	private Context context = null;
	private boolean initialized = false;
	private JSONArray showAdLogs;

	private LogSender(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept, and later contexts are ignored.
	 */
	public static LogSender getInstance(Context context) {
		if (instance == null) {
			instance = new LogSender(context);
		}
		return instance;
	}

	/**
	 * Wraps the entry with device data on the caller's thread, then posts it on a new thread; the
	 * result is only logged.
	 */
	public synchronized void sendTimeLog(LogEntry logEntry) {
		try {
			final String query = DeviceInfo.buildJsonBody(logEntry.toJson(),
					AdManager.getActivity());
			Logger.log("sendLogToSer " + query);
			Thread t = new Thread() {
				public void run() {
					String res = HttpClient.post(UrlConfig
							.getInstance().getURL_SEND_TIME_LOG(), query);
					if ("{\"status\":1}".equals(res)) {
						Logger.log("上传发送类型成功" + res);
					} else {
						Logger.log("上传发送类型失败" + res);
					}
				}
			};
			t.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void sendShowAdLog(JSONObject logEntry) {
		try {
			final String query = DeviceInfo.buildJsonBody(logEntry,
					AdManager.getActivity());

			// Parsing the body back into an object makes it a nested element of the array, not a
			// quoted string.
			JSONObject obj = new JSONObject(query);
			if(showAdLogs==null){
				showAdLogs = new JSONArray();
			}
			showAdLogs.put(obj);

			// Snapshot of the whole batch so far, so entries from failed uploads are resent with
			// the next call.
			final String log = showAdLogs.toString();
			Logger.log("sendLogToSer " + query);
			Thread t = new Thread() {
				public void run() {
					String res = HttpClient.post(UrlConfig
							.getInstance().getURL_SHOW_AD_LOG(), log);
					if ("{\"status\":1}".equals(res)) {
						Logger.log("上传播放错误类型成功" + log);
						showAdLogs = new JSONArray();
					} else {
						Logger.log("上传播放错误发送类型失败" + log);
					}
				}
			};
			t.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
