/*
 * Static front to the shared AdLogStore; init must come first, since the context it stores is what
 * getInstance needs to create the store, and it also uploads pending entries.
 */
package com.group.gp.lt.ad.log;

import android.content.Context;

import com.group.gp.log.Logger;

/**
 * 日志管理类
 */

public class AdLogger {

    private static Context appContext = null;

    public static void init(Context context) {
        Logger.log("initLog");
        appContext = context;
        AdLogStore.getInstance(appContext).upload();
    }

    public static void flush() {
        AdLogStore.getInstance(appContext).upload();
    }

    public static void logEntry(AdLogEntry logEntry) {
        Logger.logDebug(logEntry.toString());
        AdLogStore.getInstance(appContext).saveEntry(logEntry);
    }
}
