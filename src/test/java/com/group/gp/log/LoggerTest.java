/*
 * Checks when Logger writes to logcat: not for an unlisted Android ID, yes for a listed one, and
 * yes for an unlisted one once the marker file exists on external storage.
 */
package com.group.gp.log;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void debugOutputNeedsTheMarkerFileOrAListedDeviceId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each case sets the ID before calling init, which is the point where the test expects the
        // ID to be read.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Logger.init(context);
        Logger.log("unlisted");
        assertTrue(ShadowLog.getLogsForTag("Logger").isEmpty());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "7ec0ca2583f5451b");
        Logger.init(context);
        Logger.logDebug("listed");
        assertEquals("listed", lastLog());

        // Clears the static flag that the listed-ID case turned on, so the last assertion depends
        // on the marker file alone.
        ReflectionHelpers.setStaticField(Logger.class, "debugEnabled", false);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        File marker = new File(Environment.getExternalStorageDirectory(), ".aa/aa/aa/aaa.txt");
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        Logger.init(context);
        Logger.logWarning("marker");
        assertEquals("marker", lastLog());
    }

    private static String lastLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Logger");
        // The newest message under the Logger tag, or null when there is none.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
