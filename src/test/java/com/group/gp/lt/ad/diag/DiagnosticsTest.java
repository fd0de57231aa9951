/*
 * Checks the test log. With only the first marker file present, init posts nothing to /log/test.
 * Once the second marker exists, reportEnvironment posts the expected label lines and a JSON
 * game_id of 1001.
 */
package com.group.gp.lt.ad.diag;

import android.os.Environment;

import com.norvofen.GameSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    private GameSession game;

    @After
    public void stopServer() {
        game.close();
    }

    @Test
    public void initPostsNothingWithOneMarkerAndTheEnvironmentWithBoth() throws Exception {
        game = new GameSession();
        marker(".aa/aa/aa/aaa.txt");
        game.init();
        game.idle(3);
        // The sleep gives background threads real time to post, since idling moves only looper
        // time.
        Thread.sleep(300);
        assertTrue(testLogs().isEmpty());

        marker(".bb/bb/bb/bbb.txt");
        TestInfoReporter.reportEnvironment();

        String[] expected = {"游戏id：1001", "游戏名：Sdk4Unity", "版本：", "游戏包名：com.norvofen"};
        // Polls until every expected line and the JSON game id appear among the test-log requests.
        game.waitFor(() -> {
            String logs = String.join("\n", testLogs());
            return Arrays.stream(expected).allMatch(logs::contains) && logs.contains("\"game_id\":\"1001\"");
        });
    }

    private List<String> testLogs() {
        List<String> logs = new ArrayList<>();
        // Iterates a copy of the server's received lines and keeps only the POSTs to /log/test.
        for (String r : new ArrayList<>(game.server.received)) {
            if (r.startsWith("StubServer POST /log/test ")) logs.add(r);
        }
        return logs;
    }

    private static void marker(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        f.createNewFile();
    }
}
