/*
 * Checks that a video request for placement "2" ends in the reward message to Game when the
 * facebook channel's entry is the only one left in the edited list and com.facebook.katana is
 * marked installed.
 */
package com.norvofen;

import android.content.pm.PackageInfo;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookVideoTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void facebookVideoIsReadyOnItsOwnPlacementAndRewards() throws Exception {
        game = new GameSession();
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Registers the package with Robolectric's shadow package manager before the config is
        // stored and init runs.
        shadowOf(game.activity.getPackageManager()).installPackage(facebookApp);
        // facebook plays videos only: its interstitial placement is never set up
        game.storeConfig("\"unity_10_100\", \"admob_5_100\", \"vungle_5_100\"", "\"facebook_10_100\"");
        game.init();
        // Waits until the facebook manager reports a showable video, so the show below has a
        // loaded ad to play.
        game.waitFor(() -> ChannelType.facebook.Manager().canShow(AdType.Video));

        Sdk4Unity.showVideo(game.activity, "2");
        game.waitFor(() -> game.gameOutput().contains("UnitySendMessage(Game, handleResult, 1)"));
    }
}
