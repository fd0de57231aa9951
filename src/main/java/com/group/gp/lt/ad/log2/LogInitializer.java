/*
 * Logs a marker, stores the context, and hands the entry to the shared LogSender for asynchronous
 * upload.
 */
package com.group.gp.lt.ad.log2;

import android.content.Context;

import com.group.gp.log.Logger;

public class LogInitializer {

    private static Context appContext = null;

    public static void send(Context context, LogEntry logEntry) {
        Logger.log("initLog");
        appContext = context;
        LogSender.getInstance(context).sendTimeLog(logEntry);
    }


}
