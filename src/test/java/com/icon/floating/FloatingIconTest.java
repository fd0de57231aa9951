/*
 * Shows the floating icon at left 30, top 40, 64 wide and 48 high, and checks that layout. It then
 * clicks the icon and expects the game output to contain handleResult 1, hides the icon, and
 * checks that its layer was removed from the content frame.
 */
package com.icon.floating;

import android.view.View;
import android.view.ViewGroup;

import com.norvofen.GameSession;
import com.norvofen.Sdk4Unity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {

    private GameSession game;

    @After
    public void stopServer() {
        game.close();
    }

    @Test
    public void floatingIconSitsWhereAskedPlaysTheVideoOnTapAndHides() throws Exception {
        game = new GameSession();
        game.init();
        game.idle(3);

        Sdk4Unity.showIcon(game.activity, 30, 40, 64, 48, true);
        game.idle(1);

        ViewGroup content = game.activity.findViewById(android.R.id.content);
        // The icon's layer is the last child added to the content frame.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View icon = layer.getChildAt(0);
        assertEquals(30, icon.getLeft());
        assertEquals(40, icon.getTop());
        assertEquals(64, icon.getWidth());
        assertEquals(48, icon.getHeight());

        // Marks the output length so only messages caused by the click are searched.
        int before = game.gameOutput().length();
        icon.performClick();
        game.idle(2);
        String out = game.gameOutput().substring(before);
        assertTrue(out, out.contains("UnitySendMessage(Game, handleResult, 1)"));

        Sdk4Unity.hiddenIcon();
        game.idle(1);
        // Hiding detaches the whole layer, leaving it with no parent.
        assertNull(layer.getParent());
    }
}
