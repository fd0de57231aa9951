/*
 * Checks group mode for interstitial placement "1" with an edited bundled config. Once admob and
 * mintegral can both show, one show succeeds and is reported to the server as mintegral's, and a
 * second show yields "limit 0". After setVip, a full ad at placement "4" and a banner give no
 * callbacks, no server report for position 4, and no current channel.
 */
package com.norvofen;

import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void groupModePicksChannelDailyLimitDismissesAndVipStopsAds() throws Exception {
        // The first edit sets the preceding entry's ext_limit to 1 and inserts an entry for site
        // 4; the second makes placement 1 pop_type 2 over positions 1 and 4; the third swaps the
        // two channels' weights so mintegral holds the larger one.
        game = new GameSession();
        // pop_type 2 (in order): the greatest weight wins, whatever the list order
        game.storeConfig("\"ext_limit\": 0},\n    {\"ext_site\": \"2,5\"",
                "\"ext_limit\": 1},\n    {\"ext_site\": \"4\", \"ext_type\": 1, \"ext_prop\": 1000, \"ext_limit\": 0},\n    {\"ext_site\": \"2,5\"",
                "\"pop_type\": 1, \"ad_type\": 1, \"position_detail\": [\"1_1000\"",
                "\"pop_type\": 2, \"ad_type\": 1, \"position_detail\": [\"1_1000\", \"4_1000\"",
                "\"admob_10_100\", \"mintegral_5_100\"", "\"admob_5_100\", \"mintegral_10_100\"");
        game.init();
        Sdk4Unity.callback = game;
        // Both channels must be loaded, so the pick is made between them and not by which one
        // loaded first.
        game.waitFor(() -> ChannelType.admob.Manager().canShow(AdType.AD) && ChannelType.mintegral.Manager().canShow(AdType.AD));

        Sdk4Unity.showFullAd(game.activity, "1");
        game.waitFor(() -> game.events.contains("success 0"));
        // The send_type 4 report names mintegral, full and position 1; the assert after it allows
        // no admob full report for any position.
        game.waitFor(() -> game.serverGot("\"send_type\":4,\"ad_company\":\"mintegral\",\"ad_type\":\"full\",\"ad_position\":\"1\""));
        assertFalse(game.serverGot("\"ad_company\":\"admob\",\"ad_type\":\"full\",\"ad_position\""));

        game.pause(2100);
        Sdk4Unity.showFullAd(game.activity, "1");
        game.pause(200);
        // An exact list, so the second show gave no success and nothing else.
        assertEquals(Arrays.asList("success 0", "limit 0"), game.events);

        Sdk4Unity.setVip();
        game.pause(2100);
        Sdk4Unity.showFullAd(game.activity, "4");
        game.pause(2100);
        Sdk4Unity.showBanner(game.activity, "3");
        game.pause(500);
        // Still the two events from before setVip, so neither show reported anything.
        assertEquals(2, game.events.size());
        assertFalse(game.serverGot("\"ad_position\":\"4\""));
        assertNull(AdChannel.currentChannel);
    }
}
