/*
 * Shows the video icon through Sdk4Unity and checks where it is placed and which drawable it uses
 * when idle and when pressed. It then taps inside and outside the icon through
 * checkVideoIconClick, expects a tap inside to send handleResult 1 to the game, hides the icon,
 * and checks that the overlay is detached and taps are refused. The icon is taken as the first
 * child of the last view added to the activity's content frame.
 */
package com.group.gp.lt.ad.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvofen.GameSession;
import com.norvofen.Sdk4Unity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoIconTest {

    private GameSession game;

    @After
    public void stopServer() {
        game.close();
    }

    @Test
    public void videoIconSitsWhereAskedAnswersTapsPlaysTheVideoAndHides() throws Exception {
        game = new GameSession();
        game.init();
        game.idle(3);

        // The asserts below show that 100 and 80 are the width and height and that 10 and 20 are
        // the left and top.
        Sdk4Unity.showVideoIcon("video_icon", "video_icon_press", 100, 80, 10, 20, true);
        game.idle(1);

        ViewGroup content = game.activity.findViewById(android.R.id.content);
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ImageView icon = (ImageView) layer.getChildAt(0);
        assertEquals(10, icon.getLeft());
        assertEquals(20, icon.getTop());
        assertEquals(100, icon.getWidth());
        assertEquals(80, icon.getHeight());
        assertEquals(drawable(game.activity, "video_icon"), shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());
        icon.setPressed(true);
        // Pressing switches the state-list drawable to the press image.
        assertEquals(drawable(game.activity, "video_icon_press"), shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());

        // The bounds run x 10..109 and y 20..99, so x 110 is one past the right edge and misses,
        // while (109, 99) is the last pixel inside.
        assertFalse(Sdk4Unity.checkVideoIconClick(110, 50));
        // Marks the output length so only messages caused by the tap are searched.
        int before = game.gameOutput().length();
        assertTrue(Sdk4Unity.checkVideoIconClick(109, 99));
        game.idle(2);
        String out = game.gameOutput().substring(before);
        assertTrue(out, out.contains("UnitySendMessage(Game, handleResult, 1)"));

        Sdk4Unity.hiddenVideoIcon();
        game.idle(1);
        assertEquals(null, layer.getParent());
        // Once hidden, even a point inside the old bounds is not a hit.
        assertFalse(Sdk4Unity.checkVideoIconClick(50, 50));
    }

    /**
     * Resolves a drawable name to its resource id in the app package, to compare with the id the
     * shadow recorded.
     */
    private static int drawable(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }
}
