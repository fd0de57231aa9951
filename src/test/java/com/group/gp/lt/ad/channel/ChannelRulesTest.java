/*
 * Checks channel rules against the stub ad networks on a Robolectric main looper: load-failure
 * exclusion for banners, a single AppLovin banner view, a single Vungle interstitial play,
 * exclusion after a failed init, and the choice of the delayed channel name. The SDK is started
 * once for the whole class, and the stub switches are reset after each test.
 */
package com.group.gp.lt.ad.channel;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.group.gp.lt.ad.channel.admob.AdMobChannel;
import com.group.gp.lt.ad.channel.applovin.AppLovinAdChannel;
import com.group.gp.lt.ad.channel.facebook.FacebookAdChannel;
import com.group.gp.lt.ad.channel.vungle.VungleAdChannel;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.manager.AdManager;
import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.Sdk4Unity;
import com.vungle.publisher.VunglePub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

    /**
     * Static, so the SDK starts only once and every test in the class shares its channels and
     * activity.
     */
    private static boolean started;
    private static Activity activity;

    @Before
    public void startSdkOnce() {
        if (started) return;
        started = true;
        // Set before init so that the config lists both interstitial placements that the Vungle
        // test loads.
        AdConfig2.overrides.put("ReferenceID", "INTERSTITIAL-0000001,INTERSTITIAL-0000002");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk4Unity.init(activity);
        idle(2);
    }

    @After
    public void restoreNetworks() {
        // -1 makes the stub loads succeed again and Facebook is marked not installed, so one
        // test's settings do not carry into the next.
        MobileAds.failLoadsWithCode = -1;
        FacebookAdChannel.getInstance().facebookInstalled = false;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void admobBannerIsExcludedAfterThreeFailedLoadsUntilALoadSucceeds() {
        AdMobChannel admob = AdMobChannel.getInstance();
        assertTrue(admob.canShow(AdType.Banner));
        // With every load failing, the banner can still show after 31 s of looper time but not
        // after 61 s, by which point the test expects the third failure to have landed. One
        // successful load then clears the exclusion.
        MobileAds.failLoadsWithCode = 0;
        admob.showBanner(3);
        idle(1);
        idle(30);
        assertTrue(admob.canShow(AdType.Banner));
        idle(30);
        assertFalse(admob.canShow(AdType.Banner));
        assertTrue(admob.hasFailedTooOften(AdType.Banner));

        MobileAds.failLoadsWithCode = -1;
        admob.showBanner(3);
        idle(1);
        assertTrue(admob.canShow(AdType.Banner));
    }

    @Test
    public void appLovinBuildsOneBannerViewWhenShownBeforeItsQueuedBuildRuns() {
        AppLovinAdChannel applovin = AppLovinAdChannel.getInstance();
        // initBanner queues the view build on the looper and showBanner runs before the queue is
        // drained; the last child of the content view must still hold exactly one AppLovinAdView.
        applovin.initBanner();
        applovin.showBanner(3);
        idle(1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        int views = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof com.applovin.adview.AppLovinAdView) views++;
        }
        assertEquals(1, views);
    }

    @Test
    public void vungleInterstitialPlaysOnlyOneOfItsReadyPlacements() {
        VunglePub vungle = VunglePub.getInstance();
        // Waits up to 30 s of looper time for the rewarded placement to become playable, which the
        // test takes as the sign that the SDK is ready.
        for (int i = 0; i < 30 && !vungle.isAdPlayable("REWARDED-0000001"); i++) idle(1);
        vungle.loadAd("INTERSTITIAL-0000001");
        vungle.loadAd("INTERSTITIAL-0000002");
        idle(1);
        // Both placements are loaded, and after one show exactly one of them is still playable;
        // the check compares the two flags with !=.
        VungleAdChannel.getInstance().showAd(1);
        // playing takes the ad: one placement keeps its ad for the next show
        assertTrue(vungle.isAdPlayable("INTERSTITIAL-0000001") != vungle.isAdPlayable("INTERSTITIAL-0000002"));
        idle(1);
    }

    @Test
    public void markInitFailedExcludesTheTypeUntilTheNextSuccessfulLoad() {
        // An anonymous channel that only reports the exclusion, so the base class's failure
        // bookkeeping is tested on its own.
        AdChannel probe = new AdChannel() {
            public boolean canShow(AdType t) { return !hasFailedTooOften(t); }
            public ChannelType getChannelType() { return ChannelType.mopub; }
            public boolean canPlay(AdType t) { return true; }
        };
        probe.initBanner();
        probe.markInitFailed(AdType.Banner);
        assertTrue(probe.hasFailedTooOften(AdType.Banner));
        // A failed load does not clear the init failure; only a successful load does.
        probe.onLoadFailed(AdType.Banner, "0");
        assertTrue(probe.hasFailedTooOften(AdType.Banner));
        probe.onLoadSucceeded(AdType.Banner, "mopub");
        assertFalse(probe.hasFailedTooOften(AdType.Banner));
    }

    @Test
    public void delayedInitNameSkipsOneMoreItemWhenFacebookIsAmongTheFirstButNotInstalled() throws Exception {
        // Type 1 sets fullScreenAdName and type 2 sets videoAdName. With two channels started at
        // once, type 1 has Facebook among its first two, so while Facebook is not installed the
        // delayed name moves one further, from mintegral to vungle. Type 2 has Facebook third, so
        // its delayed name stays facebook.
        group(1, "admob_1_1", "facebook_1_1", "mintegral_1_1", "vungle_1_1");
        group(2, "unity_1_1", "admob_1_1", "facebook_1_1", "vungle_1_1");
        Sdk4Unity.ad_init_amount = 2;
        Sdk4Unity.video_init_amount = 2;

        ChannelScheduler.initAdChannels();
        assertEquals("vungle", delayedName("fullScreenAdName"));
        assertEquals("facebook", delayedName("videoAdName"));

        FacebookAdChannel.getInstance().facebookInstalled = true;
        ChannelScheduler.initAdChannels();
        assertEquals("mintegral", delayedName("fullScreenAdName"));

        // Three items with an uninstalled Facebook first: the delayed index would be 3, past the
        // end of the list, so the name is empty.
        group(1, "facebook_1_1", "admob_1_1", "mintegral_1_1");
        FacebookAdChannel.getInstance().facebookInstalled = false;
        ChannelScheduler.initAdChannels();
        assertEquals("", delayedName("fullScreenAdName"));
    }

    private static void group(int adType, String... details) throws Exception {
        AdGroup group = new AdGroup();
        group.parseJson(new JSONObject().put("pop_type", 1).put("ad_type", adType)
                .put("ad_detail", new org.json.JSONArray(details)));
        AdManager.getInstance().putAdGroup(group);
    }

    /**
     * Reads, by reflection, the private static name the scheduler chose.
     */
    private static String delayedName(String field) throws Exception {
        Field f = ChannelScheduler.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
