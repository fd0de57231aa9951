/*
 * Switches banner group 3 to pop_type 3 in the stored config, starts the session as Sdk4Unity's
 * callback, and shows banners at position 3. After 31 idle units the admob and facebook banner
 * states must be neither timed out nor loading. A shown banner must fill the last content child,
 * placed bottom centre, and closeBannerAd must hide that container. Later shows must put each
 * network's AdView into the container in turn.
 */
package com.norvofen;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * The banner container is the last child of the content frame.
     */
    static ViewGroup bannerContainer(GameSession game) {
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsAtConfiguredPositionAndCloseHidesIt() throws Exception {
        game = new GameSession();
        // pop_type 3 (switch): admob and facebook take turns
        game.storeConfig("{\"id\": 3, \"pop_type\": 1", "{\"id\": 3, \"pop_type\": 3");
        game.init();
        // Set before waiting so the SDK's results are recorded in game.events.
        Sdk4Unity.callback = game;
        game.waitFor(() -> com.group.gp.lt.ad.AdManager.loaded);
        // banner init is finished at once, so its 30 s init timeout never fires
        game.idle(31);
        for (ChannelType type : new ChannelType[] {ChannelType.admob, ChannelType.facebook}) {
            assertFalse(type.Manager().getState(AdType.Banner).timedOut);
            assertFalse(type.Manager().getState(AdType.Banner).loading);
        }

        Sdk4Unity.showBanner(game.activity, "3");
        game.waitFor(() -> game.events.contains("success 2"));
        ViewGroup container = bannerContainer(game);
        assertTrue(AdChannel.currentChannel != null);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildCount() > 0);
        for (int i = 0; i < container.getChildCount(); i++) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
            // Every child of the container, not only the first, must be laid out bottom centre.
            assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        }

        Sdk4Unity.closeBannerAd(game.activity);
        game.pause(100);
        assertEquals(View.GONE, container.getVisibility());

        // facebook takes the container over, then admob builds its cleared banner again
        showNextBannerIn(container, com.facebook.ads.AdView.class);
        showNextBannerIn(container, com.google.android.gms.ads.AdView.class);
    }

    /**
     * Pauses 2100 ms, shows again, and waits for one more "success 2" than was counted before, so
     * an earlier success cannot satisfy the wait; the container must then hold exactly one view of
     * the expected class, which means the previous banner was replaced.
     */
    private void showNextBannerIn(ViewGroup container, Class<? extends View> network) throws Exception {
        int shown = Collections.frequency(game.events, "success 2");
        game.pause(2100);
        Sdk4Unity.showBanner(game.activity, "3");
        game.waitFor(() -> Collections.frequency(game.events, "success 2") > shown);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertTrue(network.isInstance(container.getChildAt(0)));
    }
}
