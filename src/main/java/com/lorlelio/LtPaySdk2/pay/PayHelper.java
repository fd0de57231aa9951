/*
 * Loads a UTF-8 text config from the app's assets, checks network connectivity, and shows a
 * one-button warning dialog on the UI thread. readPayConfig reads the asset through readStream
 * and, on any failure, calls showAlert and returns null. The single shared instance keeps the last
 * dialog it built so that dialog's button can dismiss it.
 */
package com.lorlelio.LtPaySdk2.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PayHelper {

    private static PayHelper instance = null;
    /**
     * Assigned inside showAlert's UI-thread runnable; the OK button dismisses whatever dialog this
     * field holds at click time.
     */
    private AlertDialog dialog;

    private PayHelper() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }

        return instance;
    }

    //读取pay_config文件
    public String readPayConfig(final Context context) {
        //assets中的配置文件名称
        String fileName = "pay_config";
        String config = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // A missing asset or a read error lands in the catch below, so the method returns null
            // after the alert is queued.
            config = readStream(inputStream);
        } catch (Exception e) {
            //弹出警告，提示检查文件是否存在
            showAlert(context, "请检查" + fileName + "文件是否存在");
        }

        return config;
    }

    private String readStream(InputStream inStream) throws Exception {
        InputStreamReader ir = new InputStreamReader(inStream, "UTF-8");
        BufferedReader bf = new BufferedReader(ir);
        String line;
        StringBuffer sb = new StringBuffer("");
        // Lines are appended without separators, so an asset with lines "a" and "b" yields "ab";
        // an empty asset yields "".
        while ((line = bf.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }

    /**
     * Returns true only when an active network exists and reports connected; a null manager or any
     * exception yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = mgr.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The context must be an Activity, because the dialog is posted through runOnUiThread; any
     * other Context throws ClassCastException at the cast below.
     */
    public void showAlert(Context context, String message) {
        final Context ctx = context;
        final String msg = message;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("警告");
                builder.setMessage(msg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        });
    }
}
