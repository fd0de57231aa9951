package com.norvofen;

import com.norvofen.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void toastShowsTheText() throws Exception {
        server = GameHarness.startServer();
        GameHarness.startSdk();

        Sdk4Unity.toast("Reward collected");
        GameHarness.idle(1);

        assertEquals("Reward collected", ShadowToast.getTextOfLatestToast());
    }
}
