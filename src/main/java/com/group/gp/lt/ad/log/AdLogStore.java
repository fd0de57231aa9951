/*
 * Buffers ad log entries as a JSON array string in private SharedPreferences and uploads them on a
 * background thread. saveEntry appends each entry and, on the first save, starts an
 * UploadScheduler whose callback runs upload. upload snapshots the stored array and posts it with
 * app and device details. On a status of 1 it removes only the snapshot's entries.
 */
package com.group.gp.lt.ad.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.common.UrlConfig;
import com.group.gp.log.Logger;
import com.group.gp.lt.ad.state.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLogStore {

    /**
     * Made by the first getInstance call; the context passed on later calls is ignored.
     */
    public static AdLogStore instance = null;
    private SharedPreferences prefs = null;
    private Context context = null;
    private UploadScheduler uploader = null;
    /**
     * Makes overlapping upload calls return at once; it is cleared when the log is empty or when
     * the thread ends, whether or not the post worked.
     */
    private boolean uploading = false;

    public static AdLogStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdLogStore(context);
        }

        return instance;
    }

    private AdLogStore(Context context) {
        prefs = context.getSharedPreferences("log_file", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * 保存日志
     */
    public synchronized void saveEntry(AdLogEntry entry) {
        // Pending entries live as one JSON array string under log_key, appended in place and
        // rewritten on each save; the upload's clearing holds the same lock.
        try {
            String logJson = prefs.getString("log_key", "");
            JSONArray array = null;

            if ("".equals(logJson)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(logJson);
            }

            array.put(entry.toJson());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("log_key", array.toString());
            editor.commit();

            // Created once per store, on the first save that reaches this point; later saves reuse
            // it.
            if (uploader == null) {
                uploader = new UploadScheduler(this.context);
                uploader.setListener(new UploadScheduler.UploadListener() {
                    @Override
                    public void onUpload() {
                        AdLogStore.this.upload();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                uploader.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传日志
     */
    public void upload() {

        if (uploading) return;

        uploading = true;

        final String logJson = prefs.getString("log_key", "");

        if ("".equals(logJson)) {
            uploading = false;
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(logJson);

                    JSONObject object = new JSONObject();
                    object.put("data", array.toString());
                    String cgid = AdLogStore.getCgId(AdLogStore.this.context);

                    // cgId holds two parts joined by an underscore: for 12_345, channelId is 12
                    // and gameId is 345; without an underscore both keys are left out.
                    if (cgid != null && !cgid.equals("") && cgid.contains("_")) {
                        String channelId = cgid.split("_")[0];
                        object.put("gameId", cgid.split("_")[1]);
                        object.put("channelId", channelId);
                    }

                    object.put("packageName", AdLogStore.this.context.getPackageName());
                    TelephonyManager tm = (TelephonyManager) AdLogStore.this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    String imsi = tm.getSimOperator();
                    if (imsi == null || "".equals(imsi)) {
                        imsi = "";
                    }

                    String android_id = Settings.Secure.getString(AdLogStore.this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    object.put("androidVersion", Build.VERSION.RELEASE);
                    object.put("androidId", android_id);
                    object.put("imsi", imsi);

                    // adversion carries the channelId field of the ad package's AdManager, not the
                    // channel part of cgId.
                    object.put("adversion", com.group.gp.lt.ad.AdManager.channelId);
                    Logger.logWarning(object.toString());
                    String ret = HttpClient.post(UrlConfig.getInstance().getURL_SEND_ADLOG(), object.toString());
                    JSONObject obj = new JSONObject(ret);
                    // The sent entries are cleared only when the server replies with status 1; any
                    // other reply or exception keeps them for the next attempt. Entries saved
                    // after the snapshot follow it in the array and stay.
                    if (obj.has("status") && obj.getInt("status") == 1) {
                        synchronized (AdLogStore.this) {
                            JSONArray now = new JSONArray(AdLogStore.this.prefs.getString("log_key", ""));
                            JSONArray rest = new JSONArray();
                            // Saves only append, so the sent entries are the first array.length
                            // items: with 3 sent and 2 saved during the post, now has 5 and
                            // indices 3 and 4 are kept.
                            for (int i = array.length(); i < now.length(); i++) rest.put(now.get(i));
                            SharedPreferences.Editor editor = AdLogStore.this.prefs.edit();
                            // An empty string rather than an empty array makes the next upload
                            // return early instead of posting nothing.
                            editor.putString("log_key", rest.length() == 0 ? "" : rest.toString());
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                uploading = false;
            }
        }.start();
    }


    /**
     * Reads the cgId manifest meta-data, giving an empty string if the lookup throws (as when
     * there is no meta-data) and null if the key is absent.
     */
    public static String getCgId(Context context) {
        String cgId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            cgId = appInfo.metaData.getString("cgId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cgId;
    }
}
