/*
 * Controls all debug output with one static flag that init sets: it turns on if a marker file
 * exists under external storage, or if the device's Android ID is in a fixed list. Every log
 * method writes at error level under the tag "Logger", and only while the flag is on, so calls
 * made before init print nothing.
 */
package com.group.gp.log;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

/**
 * 调试日志，仅在存在标记文件或设备在名单中时输出
 * 
 */
public class Logger {
	private static boolean debugEnabled = false;

	/**
	 * The ID list is checked only when the marker file is absent. An exception in either step
	 * leaves the flag off, and a later call can switch it on but never off.
	 */
	public static void init(Context context) {
		try {
			String file = "/" + ".aa" + "/" + "aa" + "/" + "aa" + "/aaa.txt";
			String filePath = Environment.getExternalStorageDirectory()
					.getPath();
			File file1 = new File(filePath + file);
			if (file1.exists()) {
				debugEnabled = true;
			}
		} catch (Exception e) {
			debugEnabled = false;
		}

		if (!debugEnabled) {
			try {
				String androidId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				String[] nameList = {"1dbf13b118d6069c", "7ec0ca2583f5451b",
						"56ba96b1b278e6ad", "326c9e8d1503bf28",
						"1fb1e79b68212ba2", "4d98a961e5b088cb"};

				for (String need : nameList) {
					// A null Android ID makes this call throw. The catch below then leaves
					// debugging off.
					if (androidId.equals(need)) {
						debugEnabled = true;
						break;
					}
				}
			} catch (Exception e) {
				debugEnabled = false;
			}
		}
	}

	/**
	 * 打印信息
	 */
	public static void log(String message) {
		if (debugEnabled == true)
			Log.e("Logger", message);
	}

	/**
	 * 打印警告
	 */
	public static void logWarning(String message) {
		if (debugEnabled == true)
			Log.e("Logger", message);
	}

	/**
	 * 打印调试信息
	 */
	public static void logDebug(String message) {
		if (debugEnabled == true)
			Log.e("Logger", message);
	}

	/**
	 * 打印异常
	 */
	public static void logException(Exception exception) {
		// A null exception, or one without a stack trace, is dropped before the debug check and
		// also skips printStackTrace.
		if (exception == null || exception.getStackTrace() == null)
			return;
		if (debugEnabled == true) {
			// When debug output is on but the message is null, only the stack trace is logged.
			if (exception.getMessage() != null) {
				Log.e("Logger", exception.getMessage());
			}
			Log.e("Logger", Log.getStackTraceString(exception));
		}
		// Runs whether or not debug output is on, so exceptions always reach standard error.
		exception.printStackTrace();
	}
}
