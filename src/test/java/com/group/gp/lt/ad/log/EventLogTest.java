/*
 * Checks that an ad event recorded at startup is kept in the "log_file" preferences under
 * "log_key". It is posted to "/log/ad" only once the upload interval has passed, kept when the
 * server answers status 0, and cleared when it answers status 1. A local HttpServer answers as the
 * log endpoint, and AdConfig2.overrides switches serverUrl between it and the session's stub
 * server from phase to phase. In the last phase the server holds its reply on a latch, so an entry
 * logged while an upload is in flight must outlive the status 1 answer.
 */
package com.group.gp.lt.ad.log;

import android.content.SharedPreferences;

import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.GameSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    private GameSession game;
    /**
     * Local log endpoint whose reply status each phase sets; teardown stops it with a zero-second
     * delay.
     */
    private HttpServer other;

    @After
    public void stopServers() {
        game.close();
        other.stop(0);
    }

    @Test
    public void channelEventsAreSavedUploadedEachMinuteAndClearedOnlyOnStatus1() throws Exception {
        game = new GameSession();
        game.init();
        game.idle(3);
        SharedPreferences log = game.activity.getSharedPreferences("log_file", 0);
        // The assertion message is the whole stored log, so a failure prints what was actually
        // saved.
        assertTrue(log.getString("log_key", ""), log.getString("log_key", "").contains("\"ad_company\":\"unity\""));

        // a server that answers status 0
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Synchronized because the server's handler threads add paths while the test thread reads
        // and counts them.
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        other.createContext("/", ex -> {
            posts.add(ex.getRequestURI().getPath());
            byte[] reply = "{\"status\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        other.start();
        // Port 0 was bound, so the real port is read back from the server before pointing the
        // SDK's uploads at it.
        AdConfig2.overrides.put("serverUrl", "http://127.0.0.1:" + other.getAddress().getPort());

        // After 45 idle units no POST to /log/ad may have arrived; the 300 ms sleep gives a stray
        // upload time to land before its absence is asserted.
        game.idle(45);
        Thread.sleep(300);
        assertFalse(posts.contains("/log/ad"));
        // 16 more make 61 in total, which puts the session past the minute named in the test, so
        // an upload must now arrive.
        game.idle(16);
        game.waitFor(() -> posts.contains("/log/ad"));
        Thread.sleep(300);
        // Status 0 does not count as accepted, so the entry must still be stored.
        assertTrue(log.getString("log_key", "").contains("\"ad_company\":\"unity\""));

        // The stub server answers /log/ad with status 1, which empties log_key; the upload is
        // asynchronous, so the test waits for the empty value instead of asserting at once.
        AdConfig2.overrides.put("serverUrl", "http://127.0.0.1:" + game.server.getPort());
        game.idle(60);
        game.waitFor(() -> "".equals(log.getString("log_key", "")));
        assertTrue(game.server.received.stream().anyMatch(r -> r.startsWith("StubServer POST /log/ad ") && r.contains("unity")));

        // status 1 for an upload that was in flight while another entry was saved: that entry stays
        CountDownLatch saved = new CountDownLatch(1);
        // Replacing the handler keeps the same port; the new handler holds each reply until the
        // latch opens, for at most 10 seconds.
        other.removeContext("/");
        other.createContext("/", ex -> {
            posts.add(ex.getRequestURI().getPath());
            try {
                saved.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] reply = "{\"status\":1}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        AdConfig2.overrides.put("serverUrl", "http://127.0.0.1:" + other.getAddress().getPort());
        AdLogger.logEntry(entry("uploaded_entry"));
        // Uploads seen so far, so that the wait below only passes on the new upload that flush
        // triggers.
        int uploads = Collections.frequency(posts, "/log/ad");
        AdLogger.flush();
        game.waitFor(() -> Collections.frequency(posts, "/log/ad") > uploads);
        // Logged after the upload request reached the server but before its reply; only then is
        // the latch released.
        AdLogger.logEntry(entry("late_entry"));
        saved.countDown();
        game.waitFor(() -> !log.getString("log_key", "").contains("uploaded_entry"));
        // The in-flight entry is removed but the late one must remain, so a status 1 answer may
        // not wipe the whole log.
        assertTrue(log.getString("log_key", "").contains("\"ad_company\":\"late_entry\""));
    }

    /**
     * Builds a minimal entry; the company string serves as a marker that can be searched for in
     * the stored JSON.
     */
    private static AdLogEntry entry(String company) {
        AdLogEntry entry = new AdLogEntry();
        entry.setSendType(5);
        entry.setAdCompany(company);
        return entry;
    }
}
