/*
 * Checks that Sdk4Unity.toast shows its text, after init and three seconds of looper time, by
 * reading Robolectric's latest toast.
 */
package com.norvofen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    private GameSession game;

    @After
    public void stopServer() {
        game.close();
    }

    @Test
    public void toastShowsTheText() throws Exception {
        game = new GameSession();
        game.init();
        game.idle(3);

        Sdk4Unity.toast("Reward collected");
        // One second of looper time lets any work posted by toast run before the text is read.
        game.idle(1);

        assertEquals("Reward collected", ShadowToast.getTextOfLatestToast());
    }
}
