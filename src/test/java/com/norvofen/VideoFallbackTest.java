/*
 * Checks that with unity, admob and vungle video loads failing, a video request for placement "2"
 * is served by a mintegral interstitial. Once mintegral can show and AdManager.loaded is set, a
 * video counts as ready. The reward message then reaches the output, and the server gets
 * mintegral's full report for position 100.
 */
package com.norvofen;

import com.google.android.gms.ads.MobileAds;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoFallbackTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void videoWithoutReadyVideoChannelPlaysInterstitialAndRewards() throws Exception {
        // Static flags set before the session exists, so even the first loads at init fail.
        UnityAds.failLoadsWithCode = 1;
        MobileAds.failLoadsWithCode = 1;
        VunglePub.failLoadsWithCode = 1;
        game = new GameSession();
        game.storeConfig();
        game.init();
        // Fully qualified, because this AdManager is com.group.gp.lt.ad.AdManager, not the one in
        // the manager package.
        game.waitFor(() -> ChannelType.mintegral.Manager().canShow(AdType.AD) && com.group.gp.lt.ad.AdManager.loaded);
        assertTrue(Sdk4Unity.checkVideoIsReadyToPlay());

        Sdk4Unity.showVideo(game.activity, "2");
        game.waitFor(() -> game.gameOutput().contains("UnitySendMessage(Game, handleResult, 1)"));
        assertTrue(game.serverGot("\"send_type\":4,\"ad_company\":\"mintegral\",\"ad_type\":\"full\",\"ad_position\":\"100\""));
    }
}
