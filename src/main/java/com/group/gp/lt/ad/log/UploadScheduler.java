package com.group.gp.lt.ad.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main looper at a fixed interval and asks its listener to upload each time.
 */
public class UploadScheduler {

	/**
	 * 60 s. The first upload comes one interval after start.
	 */
	private static final long INTERVAL = 60000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private UploadListener listener = null;

	public interface UploadListener {
		void onUpload();

		void onComplete();
	}

	public UploadScheduler(Context context) {
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call starts another chain that reposts itself. Two calls double the upload rate, and no
	 * code here removes the callbacks.
	 */
	public void start() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpload();
				}
				// Reposted after the upload runs. The listener is read on every tick, so
				// setListener after start still takes effect.
				handler.postDelayed(this, INTERVAL);
			}
		}, INTERVAL);
	}
}
