package com.norvofen;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.group.gp.lt.ad.channel.AdChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    static ViewGroup bannerContainer(GameSession game) {
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsAtConfiguredPositionAndCloseHidesIt() throws Exception {
        game = new GameSession();
        game.init();
        Sdk4Unity.callback = game;
        game.waitFor(() -> com.group.gp.lt.ad.AdManager.loaded);

        Sdk4Unity.showBanner(game.activity, "3");
        game.waitFor(() -> game.events.contains("ready 2"));
        ViewGroup container = bannerContainer(game);
        assertTrue(AdChannel.currentChannel != null);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildCount() > 0);
        for (int i = 0; i < container.getChildCount(); i++) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
            assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        }

        Sdk4Unity.closeBannerAd(game.activity);
        game.pause(100);
        assertEquals(View.GONE, container.getVisibility());
    }
}
