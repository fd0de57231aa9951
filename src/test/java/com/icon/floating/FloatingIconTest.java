package com.icon.floating;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.GameHarness;
import com.norvofen.Sdk4Unity;
import com.norvofen.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void floatingIconSitsWhereAskedPlaysTheVideoOnTapAndHides() throws Exception {
        server = GameHarness.startServer();
        Activity game = GameHarness.startSdk();

        Sdk4Unity.showIcon(game, 30, 40, 64, 48, true);
        GameHarness.idle(1);

        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View icon = layer.getChildAt(0);
        assertEquals(30, icon.getLeft());
        assertEquals(40, icon.getTop());
        assertEquals(64, icon.getWidth());
        assertEquals(48, icon.getHeight());

        String out = GameHarness.stdoutDuring(() -> {
            icon.performClick();
            GameHarness.idle(2);
        });
        assertTrue(out, out.contains("UnitySendMessage(Game, handleResult, 1)"));

        Sdk4Unity.hiddenIcon();
        GameHarness.idle(1);
        assertNull(layer.getParent());
    }
}
