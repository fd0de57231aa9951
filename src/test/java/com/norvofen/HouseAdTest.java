/*
 * Runs the sprinkle house-ad channel end to end against a per-test data folder, where the server's
 * sprinkle.json lists two full-screen ads and one banner, each with an image copied from
 * stubs/data/images. The config is edited so sprinkle is the only entry in two channel lists. The
 * test shows and taps the banner, gets it back after admob shows a banner, and shows both
 * full-screen ads in turn. It then deletes the images and installs the banner's app to check the
 * failure and no-banner paths. Helpers return the tapped store link or the shown package name.
 */
package com.norvofen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.channel.adsprinkle.manager.BitmapCache;
import com.group.gp.lt.ad.channel.adsprinkle.ui.SprinkleAdActivity;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GameSession game;

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * The literal {server} stays in the image URL; e.g. ad("fulla") gives
     * {server}/images/fulla.png, which the init check expects as GET /images/fulla.png.
     */
    private static String ad(String name) {
        return "{\"package_name\":\"com.example." + name + "\",\"image_url\":\"{server}/images/" + name + ".png\"}";
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-slot array because the lambda may only capture effectively final locals;
        // getNextStartedActivity removes the Intent it returns, so each call yields a later one.
        Intent[] next = new Intent[1];
        game.waitFor(() -> (next[0] = shadowOf(game.activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private String showBannerAndTap() throws InterruptedException {
        // Counts earlier "success 2" events, so the wait needs a new one rather than one left from
        // a previous show.
        int shown = Collections.frequency(game.events, "success 2");
        Sdk4Unity.showBanner(game.activity, "3");
        game.waitFor(() -> Collections.frequency(game.events, "success 2") > shown);
        ViewGroup container = BannerAdTest.bannerContainer(game);
        assertTrue(container.getChildAt(0) instanceof ImageView);
        // The banner must be an ImageView in the container's first slot; its click should start an
        // Intent whose data string is returned.
        container.getChildAt(0).performClick();
        return nextStarted().getDataString();
    }

    private String showFullScreenAndClose() throws InterruptedException {
        Sdk4Unity.showFullAd(game.activity, "1");
        Intent intent = nextStarted();
        assertEquals(SprinkleAdActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric doesn't launch started activities itself, so the activity is built from the
        // captured Intent.
        SprinkleAdActivity full = Robolectric.buildActivity(SprinkleAdActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        // Set true just before clicking the last child of the content root, the close button, so
        // the assert below shows the click reset it.
        AdChannel.adShowing = true;
        ((Button) root.getChildAt(root.getChildCount() - 1)).performClick();
        assertFalse(AdChannel.adShowing);
        assertTrue(full.isFinishing());
        // Read after the close; adItem names the package of the ad that was shown.
        return SprinkleAdActivity.adItem.getPackageName();
    }

    @Test
    public void houseAdsFromServerShowBannerAndFullScreenAndRotateDaily() throws Exception {
        File data = tmp.newFolder();
        new File(data, "images").mkdir();
        // All three images are copies of one PNG; only their names differ.
        for (String name : new String[] {"fulla", "fullb", "bannera"}) {
            Files.copy(new File("stubs/data/images/full_game.png").toPath(), new File(data, "images/" + name + ".png").toPath());
        }
        Files.write(new File(data, "sprinkle.json").toPath(), ("{\"status\":1,\"data\":{\"full_screen\":[" + ad("fulla") + ","
                + ad("fullb") + "],\"banner_image\":[" + ad("bannera") + "]}}").getBytes("UTF-8"));
        // Serves from the temporary folder, so the sprinkle.json and images written above are what
        // the server returns.
        game = new GameSession(data);
        game.storeConfig("\"admob_10_100\", \"mintegral_5_100\", \"sprinkle_1_100\"", "\"sprinkle_1_100\"",
                "\"admob_1_100\", \"facebook_1_100\"", "\"sprinkle_1_100\"");
        game.init();
        // Routes callbacks into game.events, which showBannerAndTap counts.
        Sdk4Unity.callback = game;
        // Waits for both sprinkle's interstitial initSuccess and a showable banner before any
        // show.
        game.waitFor(() -> ChannelType.sprinkle.Manager().getState(AdType.AD).initSuccess
                && ChannelType.sprinkle.Manager().canShow(AdType.Banner));
        assertTrue(game.serverGot("GET /sprinkle/ads") && game.serverGot("GET /images/fulla.png"));

        assertEquals("market://details?id=com.example.bannera", showBannerAndTap());
        // another network takes the banner container, then the house banner comes back into it
        ChannelType.admob.Manager().showBanner(3);
        game.waitFor(() -> ChannelType.sprinkle.Manager().canShow(AdType.Banner));
        // pause keeps stepping the looper, so work posted by the banner switch runs before the
        // next show.
        game.pause(2100);
        assertEquals("market://details?id=com.example.bannera", showBannerAndTap());

        game.pause(2100);
        assertEquals("com.example.fulla", showFullScreenAndClose());
        // fulla was shown today: fullb comes next
        game.pause(2100);
        assertEquals("com.example.fullb", showFullScreenAndClose());

        // no full-screen image can be had: the show ends as no ad, after one reset
        for (String name : new String[] {"fulla", "fullb"}) new File(data, "images/" + name + ".png").delete();
        // Then evictAll empties BitmapCache.cache, so a bitmap loaded earlier can't be reused.
        game.pause(500);
        BitmapCache.cache.evictAll();
        ChannelType.sprinkle.Manager().showAd(1);
        // Checked right after the call, so the failure count must already have passed its limit
        // when showAd returns.
        assertTrue(ChannelType.sprinkle.Manager().hasFailedTooOften(AdType.AD));

        // the banner's app is installed: a show finds no banner, and the one on screen keeps its page
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.bannera";
        // After com.example.bannera is marked installed, the click must still open that package's
        // page, so the banner already on screen stays.
        shadowOf(game.activity.getPackageManager()).installPackage(installed);
        ChannelType.sprinkle.Manager().showBanner(3);
        BannerAdTest.bannerContainer(game).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.bannera", nextStarted().getDataString());
    }
}
