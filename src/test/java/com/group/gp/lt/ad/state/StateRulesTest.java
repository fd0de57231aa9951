/*
 * Checks DeviceInfo's request builders and HttpClient's error handling. The query, the
 * package-list query and the JSON body must all carry the game and channel ids and contain no
 * whitespace anywhere, including in the model name and in caller-supplied values. HttpClient
 * returns the response body on success, and an empty string on an error status or when no server
 * is listening.
 */
package com.group.gp.lt.ad.state;

import android.content.Context;
import android.content.pm.Signature;

import com.norvofen.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StateRulesTest {

    @Test
    public void deviceInfoSplitsTheCgIdAndRemovesAllWhitespace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A model name with spaces, which must come out as Pixel7Pro.
        ShadowBuild.setModel("Pixel 7 Pro");
        // a signature gives an fbhash, which Base64 ends with a newline
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};

        String query = DeviceInfo.buildQuery(context);
        assertTrue(query, query.startsWith("gameId=1001&channel_id=219&"));
        assertTrue(query, query.contains("&device=Pixel7Pro&"));
        assertFalse(query, query.matches("(?s).*\\s.*"));
        // The space after the comma in "com.a, com.b" is removed like any other whitespace.
        String withPackages = DeviceInfo.buildQueryWithPackages(context, true, "com.a, com.b");
        assertTrue(withPackages, withPackages.contains("&screen=0&package_list=com.a,com.b&"));
        assertFalse(withPackages, withPackages.matches("(?s).*\\s.*"));

        // Caller fields are merged into the body and also lose their whitespace, so "a b" becomes
        // "ab".
        String body = DeviceInfo.buildJsonBody(new JSONObject().put("note", "a b"), context);
        assertFalse(body, body.matches("(?s).*\\s.*"));
        JSONObject json = new JSONObject(body);
        assertEquals("1001", json.getString("gameId"));
        assertEquals("219", json.getString("channel_id"));
        assertEquals("Pixel7Pro", json.getString("device"));
        assertEquals("ab", json.getString("note"));
    }

    @Test
    public void httpClientAnswersEmptyOnErrorStatusOrWhenTheServerIsDown() throws Exception {
        StubServer server = StubServer.start("127.0.0.1", 0, new File("stubs/data"));
        String base = "http://127.0.0.1:" + server.getPort();
        // The stub answers /log/ad with status 1; an unknown path gets an error status and yields
        // an empty string.
        assertEquals("{\"status\":1}", HttpClient.post(base + "/log/ad", "{}"));
        assertEquals("", HttpClient.get(base + "/missing"));
        // Once the server is stopped the connection fails, and post and get both return an empty
        // string instead of throwing.
        server.stop();
        assertEquals("", HttpClient.post(base + "/log/ad", "{}"));
        assertEquals("", HttpClient.get(base + "/ad/config?gameId=1001"));
    }
}
