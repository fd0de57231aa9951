/*
 * Closes video position 5 by changing its stored entry from 5_1000 to 5_0, then requests the
 * unknown placement 42 and the closed position 5. Both requests must be posted to /log/show as
 * error_type 1 with their position, and the closed video must reach the game as nodata 1.
 */
package com.norvofen;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void unknownPlacementAndClosedPositionReachServerShowLogAndGame() throws Exception {
        game = new GameSession();
        game.storeConfig("\"5_1000\"", "\"5_0\"");
        game.init();
        Sdk4Unity.callback = game;
        // Waits until the unity channel can show a video, so the failures below come from the
        // positions and not from a channel that is still loading.
        game.waitFor(() -> ChannelType.unity.Manager().canShow(AdType.Video));

        Sdk4Unity.showAd(game.activity, "42");
        Sdk4Unity.showAd(game.activity, "5", "");
        game.waitFor(() -> game.serverGot("POST /log/show") && game.serverGot("{\"error_type\":1,\"position\":42,")
                && game.serverGot("{\"error_type\":1,\"position\":5,"));
        // the closed video position tells the game there is no ad
        game.waitFor(() -> game.events.contains("nodata 1"));
    }
}
