/*
 * Checks init with no stored config. It steps the main looper one task at a time until
 * ChannelScheduler has no interstitial channels waiting; at that point 3 video and 2 banner
 * channels are still queued and no config was requested. It then waits until the server's
 * config_1001.json is saved under net_data_key and a login reached the server. By then both queues
 * are empty, admob interstitials and unity videos can show, and a game-start time log was posted.
 */
package com.norvofen;

import android.os.Looper;

import com.group.gp.lt.ad.channel.ChannelScheduler;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * The size of the channel list queued for the type, or -1 while the type has no entry, so 0
     * means an entry exists and is empty.
     */
    private static int waiting(AdType type) {
        return ChannelScheduler.channelsByType.containsKey(type) ? ChannelScheduler.channelsByType.get(type).size() : -1;
    }

    @Test
    public void initStartsInterstitialsThenVideoAndBannerReportsToServerAndStoresServerConfig() throws Exception {
        game = new GameSession();
        Sdk4Unity.init(game.activity);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks, so a queue that never drains fails the assert below instead of
        // hanging.
        for (int i = 0; i < 100 && waiting(AdType.AD) != 0; i++) looper.runOneTask();
        assertEquals(0, waiting(AdType.AD));
        assertEquals(3, waiting(AdType.Video));
        assertEquals(2, waiting(AdType.Banner));
        assertFalse(game.serverGot("GET /ad/config"));

        String served = GameSession.read("stubs/data/config_1001.json");
        // Exact text comparison: the stored string must equal the served file as decoded from
        // UTF-8.
        game.waitFor(() -> served.equals(game.activity.getSharedPreferences("net_data_file", 0).getString("net_data_key", ""))
                && game.serverGot("GET /user/login"));
        assertEquals(0, waiting(AdType.Video));
        assertEquals(0, waiting(AdType.Banner));
        assertTrue(ChannelType.admob.Manager().canShow(AdType.AD));
        assertTrue(ChannelType.unity.Manager().canShow(AdType.Video));
        assertTrue(game.serverGot("POST /log/time {\"send_type\":1,\"game_start\""));
    }
}
