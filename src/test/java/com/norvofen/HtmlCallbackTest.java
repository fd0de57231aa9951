/*
 * Checks that after initJava with a callback, a rewarded video for placement "2" increments the
 * callback once and prints no UnitySendMessage line, using the bundled config with zeroed
 * cooldowns.
 */
package com.norvofen;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HtmlCallbackTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void initJavaSendsRewardToHtmlCallbackInsteadOfUnity() throws Exception {
        game = new GameSession();
        game.storeConfig();
        AtomicInteger successes = new AtomicInteger();
        // The method reference is the callback; the AtomicInteger lets the wait's lambda read its
        // count.
        Sdk4Unity.initJava(game.activity, successes::incrementAndGet);
        game.waitFor(() -> ChannelType.unity.Manager().canShow(AdType.Video));

        Sdk4Unity.showVideo(game.activity, "2");
        game.waitFor(() -> successes.get() == 1);
        assertFalse(game.gameOutput().contains("UnitySendMessage"));
    }
}
