/*
 * Tests PayHelper and SignatureDigest. readPayConfig returns the pay_config asset with its
 * newlines removed, or returns null and shows an alert when the asset is absent.
 * isNetworkAvailable requires a connected active network. putDigests writes the signing
 * certificate's MD5 and SHA-1 into a JSON object as colon-separated upper-case hex, which the test
 * recomputes with MessageDigest.
 */
package com.lorlelio.LtPaySdk2.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Returns the system's assets instead of the app's, so pay_config cannot be found and the
     * missing-file branch runs.
     */
    public static class NoPayConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void readPayConfigReturnsTheAssetTextOrAlertsWhenItIsMissing() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String asset = new String(Files.readAllBytes(new File("src/main/assets/pay_config").toPath()), "UTF-8");
        // The expected text is the asset file read from the source tree with "\n" removed.
        assertEquals(asset.replace("\n", ""), PayHelper.getInstance().readPayConfig(game));
        // A successful read shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity bare = Robolectric.buildActivity(NoPayConfigActivity.class).setup().get();
        assertNull(PayHelper.getInstance().readPayConfig(bare));
        // The alert's message names the pay_config file.
        assertEquals("请检查pay_config文件是否存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void networkIsAvailableOnlyWhenTheActiveNetworkIsConnected() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected wifi counts as available; a disconnected network, or no active network at all,
        // does not.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(PayHelper.isNetworkAvailable(game));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(PayHelper.isNetworkAvailable(game));
        // A null active network must read as unavailable rather than throw.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(PayHelper.isNetworkAvailable(game));
    }

    @Test
    public void putDigestsPutsTheCertificateMd5AndSha1AsColonSeparatedUpperHex() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Includes bytes above 0x7F, which are negative as Java bytes, to exercise sign handling
        // in the hex output.
        byte[] cert = {0x30, (byte) 0x82, 0x01, (byte) 0xAB, 0x7F, 0x00, (byte) 0xFE};
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.signatures = new Signature[]{new Signature(cert)};

        JSONObject data = new JSONObject();
        SignatureDigest.getInstance().putDigests(game, data);

        assertEquals(hex(MessageDigest.getInstance("MD5").digest(cert)), data.getString("md5"));
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(cert)), data.getString("sha1"));
    }

    /**
     * Writes each byte as two upper-case hex digits with ":" between them, so {0x0A, 0xFE} gives
     * "0A:FE"; %02X prints a negative byte as its unsigned value.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
