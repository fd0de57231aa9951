/*
 * Computes MD5 and SHA1 digests of the app's first signing certificate and writes them into a JSON
 * object as colon-separated uppercase hex. putDigests reads the certificate once, hashes its bytes
 * with each algorithm, and formats each digest through toHex, which calls appendHexByte for each
 * byte.
 */
package com.lorlelio.LtPaySdk2.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.json.JSONObject;

public class SignatureDigest {

    private static SignatureDigest instance = null;

    private SignatureDigest() {
    }

    public static SignatureDigest getInstance() {
        if (instance == null) {
            instance = new SignatureDigest();
        }

        return instance;
    }

    public void putDigests(Context context, JSONObject data) {
        try {
            // Only the first signature is used; if the package lookup throws, the outer catch
            // skips both digests and data is left unchanged.
            Signature sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            try {
                // Each digest has its own try, so a failure while computing or storing MD5 still
                // lets SHA1 be written.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(sig.toByteArray());
                String md5 = toHex(md.digest());
                if (md5 != null && !"".equals(md5)) {
                    data.put("md5", md5);
                } else {
                    data.put("md5", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(sig.toByteArray());
                String sha1 = toHex(md.digest());
                if (sha1 != null && !"".equals(sha1)) {
                    data.put("sha1", sha1);
                } else {
                    data.put("sha1", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void appendHexByte(byte b, StringBuffer buf) {
        char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Masking before shifting keeps sign extension out: for b = -1 (0xFF), b & 0xf0 is 240,
        // shifted right by 4 gives 15, so "F" is written, then b & 0x0f gives another "F".
        buf.append(hexDigit[(b & 0xf0) >> 4]);
        buf.append(hexDigit[b & 0x0f]);
    }

    public String toHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        int length = data.length;
        for (int i = 0; i < length; ++i) {
            this.appendHexByte(data[i], buf);

            // A colon goes between bytes but not after the last one: {0x0A, 0xFF} gives "0A:FF",
            // and an empty array gives "".
            if (i < length - 1) {
                buf.append(":");
            }
        }
        return buf.toString();
    }
}
