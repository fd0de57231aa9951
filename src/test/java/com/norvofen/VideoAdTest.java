/*
 * Checks the bundled five-second video cooldown. A show right after init gives the "please try
 * later!" toast. Once a video is ready and more than 5.3 s have passed since
 * Sdk4Unity.videoStartTime, a show sends the reward message to Game. A showAd for placement "2"
 * right after that gives the toast again.
 */
package com.norvofen;

import android.os.Looper;

import com.group.gp.lt.ad.manager.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void rewardReachesGameObjectOutsideVideoCooldownOnly() throws Exception {
        game = new GameSession();
        game.init();
        // Runs at most ten main looper tasks until placement 2 is loaded, without advancing the
        // clock as waitFor would.
        for (int i = 0; i < 10 && AdManager.getInstance().getPlacement(2) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // bundled video_interval_time 5: counted from init...
        Sdk4Unity.showVideo(game.activity, "2");
        game.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());

        game.waitFor(Sdk4Unity::checkVideoIsReadyToPlay);
        // 5300 ms leaves a 300 ms margin over the 5 s interval.
        game.waitFor(() -> System.currentTimeMillis() - Sdk4Unity.videoStartTime > 5300);
        Sdk4Unity.showVideo(game.activity, "2");
        game.waitFor(() -> game.gameOutput().contains("UnitySendMessage(Game, handleResult, 1)"));
        // Still one toast, so the second show was not refused.
        assertEquals(1, ShadowToast.shownToastCount());

        // ...and from the last video
        Sdk4Unity.showAd(game.activity, "2", "");
        game.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
    }
}
