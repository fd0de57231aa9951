/*
 * Gives each test a local StubServer on a free port, a Robolectric activity, and a copy of
 * everything written to System.out, and records ad state callbacks as strings. The constructor
 * starts the server, points the SDK at it through AdConfig2.overrides, then tees standard output;
 * close undoes both, so it must run after each test. Tests seed the config with storeConfig or
 * storeRaw before init. They then poll with waitFor, which also drives the main looper, and check
 * events, serverGot and gameOutput.
 */
package com.norvofen;

import android.app.Activity;
import android.os.Looper;

import com.group.gp.lt.ad.callback.AdStateListener;
import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.stub.StubServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's side of a test: the server stand-in, an activity, what the game was told. */
public final class GameSession implements AdStateListener {
    public final StubServer server;
    /**
     * Built by setup through create, start and resume; its package manager, shared preferences and
     * shadow are what the helpers and tests work on.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by the AdStateListener callbacks as "<kind> <adType>", e.g. onSuccess(2) adds
     * "success 2"; tests assign the session to Sdk4Unity.callback to collect them.
     */
    final List<String> events = new ArrayList<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so the tee still reaches the console and close can put it back.
     */
    private final PrintStream realOut = System.out;

    GameSession(File dataDir) throws Exception {
        // Port 0 lets the server bind any free port; getPort then gives the one chosen, which goes
        // into the serverUrl override.
        server = StubServer.start("127.0.0.1", 0, dataDir);
        AdConfig2.overrides.put("serverUrl", "http://127.0.0.1:" + server.getPort());
        // Each byte goes both to the buffer and to the real stream, with autoflush on; the
        // UnitySendMessage lines tests search for are read back from this buffer through
        // gameOutput.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { out.write(b); realOut.write(b); }
        }, true));
    }

    /**
     * Serves the files under stubs/data, a path relative to the working directory.
     */
    public GameSession() throws Exception { this(new File("stubs/data")); }

    static String read(String path) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Stores the bundled config, without cooldowns and with the given from/to edits, as the server's. */
    void storeConfig(String... edits) throws Exception {
        // Zeroing both cooldowns lets tests show ads right after init; each replace matches only
        // that exact text, with one space after the colon.
        String json = read("src/main/assets/ad_data_1001")
                .replace("\"next_show_time\": 5", "\"next_show_time\": 0")
                .replace("\"video_interval_time\": 5", "\"video_interval_time\": 0");
        // Edits come as from/to pairs applied in order, each to the result of the ones before;
        // with no edits, only the cooldowns change.
        for (int i = 0; i < edits.length; i += 2) {
            // Fails with the from text as its message when that text is absent, so an edit that no
            // longer matches can't pass as a no-op.
            assertTrue(edits[i], json.contains(edits[i]));
            json = json.replace(edits[i], edits[i + 1]);
        }
        storeRaw(json);
    }

    void storeRaw(String json) {
        // Written synchronously with commit under the net_data_file/net_data_key entry, the same
        // one StartTest expects the server's config to be saved in.
        activity.getSharedPreferences("net_data_file", 0).edit().putString("net_data_key", json).commit();
    }

    public void init() {
        // Set before init; the reward message tests look for names this handle first, as in
        // UnitySendMessage(Game, handleResult, 1).
        Sdk4Unity.setHandleName(activity, "Game");
        Sdk4Unity.init(activity);
    }

    /** Runs the main looper and lets background threads work until the condition holds (at most 15 s). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; each pass moves the main looper's clock by 20 ms and sleeps 20 ms
        // of real time so that background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // met holds the last evaluation, so a condition that first holds on the check after the
        // deadline still passes.
        assertTrue("timed out", met);
    }

    /** Runs the main looper through the given seconds of its clock at once. */
    public void idle(int seconds) {
        // Unlike waitFor, no real time passes; only tasks due within the span on the looper's
        // clock run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Real time passes while waitFor keeps stepping the looper; e.g. pause(2100) runs roughly
        // 105 rounds of 20 ms looper time.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    boolean serverGot(String text) {
        // Iterates under the list's own monitor; a line matches when it contains the text
        // anywhere.
        synchronized (server.received) {
            for (String line : server.received) if (line.contains(text)) return true;
        }
        return false;
    }

    public String gameOutput() {
        // Everything printed since the constructor swapped System.out, decoded as UTF-8.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public void close() {
        // Restores System.out first, so output after this test no longer fills this session's
        // buffer.
        System.setOut(realOut);
        server.stop();
    }

    /**
     * Each callback only records its kind and ad type in events.
     */
    @Override public void onSuccess(int adType) { events.add("success " + adType); }
    @Override public void onFail(int adType) { events.add("fail " + adType); }
    @Override public void onNoData(int adType) { events.add("nodata " + adType); }
    @Override public void onShown(int adType) { events.add("shown " + adType); }
    @Override public void onLimit(int adType) { events.add("limit " + adType); }
}
