/*
 * Checks checkVideoIsReadyToPlay when every video channel fails to load: false at init, still
 * false once mintegral can show an interstitial, and true only after more than 5.1 s since
 * Sdk4Unity.rewardAdStartTime.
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoReadyTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void videoIsReadyOnlyOnceAnInterstitialMayStandInAfterCooldown() throws Exception {
        UnityAds.failLoadsWithCode = 1;
        MobileAds.failLoadsWithCode = 1;
        VunglePub.failLoadsWithCode = 1;
        game = new GameSession();
        game.init();
        // Checked right after init, before any looper task has run.
        assertFalse(Sdk4Unity.checkVideoIsReadyToPlay());

        game.waitFor(() -> ChannelType.mintegral.Manager().canShow(AdType.AD));
        // bundled next_show_time 5: no interstitial stands in during the first 5 s
        assertFalse(Sdk4Unity.checkVideoIsReadyToPlay());

        // 100 ms of margin over the bundled 5 s next_show_time.
        game.waitFor(() -> System.currentTimeMillis() - Sdk4Unity.rewardAdStartTime > 5100);
        assertTrue(Sdk4Unity.checkVideoIsReadyToPlay());
    }
}
