/*
 * Checks that a config already saved under net_data_key, the server's config_1001.json, is used at
 * start instead of the bundled asset: placements 11 and 13 exist as interstitial and banner,
 * placement 1 is absent, and next_show_time is 3.
 */
package com.norvofen;

import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.manager.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoredConfigTest {
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void configStoredFromServerWinsOverBundledOneAtNextStart() throws Exception {
        game = new GameSession();
        game.storeRaw(GameSession.read("stubs/data/config_1001.json"));
        game.init();
        // Waits for placement 11, which the assertions below expect from the stored config only.
        game.waitFor(() -> AdManager.getInstance().getPlacement(11) != null);

        assertEquals(AdType.AD, AdManager.getInstance().getPlacement(11).adType);
        assertEquals(AdType.Banner, AdManager.getInstance().getPlacement(13).adType);
        assertNull(AdManager.getInstance().getPlacement(1));
        assertEquals(3, Sdk4Unity.next_show_time);
    }
}
