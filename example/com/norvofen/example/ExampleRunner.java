package com.norvofen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvofen.Sdk4Unity;
import com.norvofen.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;

/**
 * Runs the game's side against the server stand-in: starts StubServer at the ad_config asset's
 * serverUrl, starts GameActivity, then shows each position of the system property "positions".
 * The output shows what the game (UnitySendMessage lines) and the server (StubServer lines) get.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        // The SDK reads its server address from this same asset, so the stub listens where the SDK
        // will send its requests.
        URL serverUrl = new URL(readServerUrl());
        // URL.getPort() is -1 when serverUrl names no port, so the log line prints the server's
        // own port instead.
        StubServer server = StubServer.start(serverUrl.getHost(), serverUrl.getPort(), new File("stubs/data"));
        System.out.println("example: server at " + serverUrl.getHost() + ":" + server.getPort());
        try {
            System.out.println("example: start GameActivity");
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

            // Let the SDK start and its start-up cooldowns pass: next_show_time and
            // video_interval_time are measured from init with System.currentTimeMillis(), which
            // in the SDK's classes is the real clock (idleFor moves only SystemClock), so this
            // also waits 8 x 800 ms of real time.
            run(8, 800);

            // Positions come from -Dpositions and default to "1,2,3". A blank entry, as in "1,,2",
            // is skipped.
            for (String p : System.getProperty("positions", "1,2,3").split(",")) {
                String position = p.trim();
                if (position.isEmpty()) continue;
                System.out.println("example: showAd " + position);
                Sdk4Unity.showAd(activity, position);
                // Lets the show's looper work and its HTTP replies finish before the next position
                // is shown.
                run(3, 150);
                // Sdk4Unity.showAd drops calls within 2 s (real time) of the last one.
                Thread.sleep(2200);
            }
        } finally {
            // Runs even when a show throws, so the port is not left held after the run.
            server.stop();
            System.out.println("example: server stopped");
        }
    }

    /**
     * Runs the main looper for the given seconds of looper time (delayed messages), sleeping
     * sleepMillis of real time after each second so background HTTP threads finish.
     */
    private static void run(int seconds, long sleepMillis) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(sleepMillis);
        }
        // Runs messages that are already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String readServerUrl() throws Exception {
        Properties config = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ad_config")) {
            config.load(in);
        }
        // Returns null when the asset has no serverUrl, and run then fails while building the URL.
        return config.getProperty("serverUrl");
    }
}
