package com.norvofen;

import android.app.Activity;
import android.os.Looper;

import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.stub.StubServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the SDK started as the game starts it, against an in-process StubServer. */
public final class GameHarness {

    private GameHarness() {}

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start("127.0.0.1", 0, new File("stubs/data"));
        AdConfig2.overrides.put("serverUrl", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static Activity startSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk4Unity.setHandleName(activity, "Game");
        Sdk4Unity.init(activity);
        idle(3);
        return activity;
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static String stdoutDuring(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return buf.toString();
    }

    /** Waits up to 5 s for a background thread's effect. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
