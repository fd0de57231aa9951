/*
 * Drives AdManager.chooseChannel for banners under each pop_type mode, with groups parsed from
 * JSON whose ad_detail strings read as channel_weight_dailyLimit. The SDK is started once for the
 * class against a StubServer, and setup waits until sprinkle can show banners. Tests change shared
 * state such as the manager's groups and the daily counters in AdConfig2. The video test puts back
 * the groups it removes or replaces.
 */
package com.group.gp.lt.ad.manager;

import android.app.Activity;
import android.os.Looper;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.callback.AdStateListener;
import com.group.gp.lt.ad.channel.adsprinkle.SprinkleChannel;
import com.group.gp.lt.ad.config.AdGroup;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.config.AdSlot;
import com.group.gp.lt.ad.state.AdConfig2;
import com.norvofen.Sdk4Unity;
import com.norvofen.stub.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Banner groups: applovin's banner can always show, admob's and facebook's can after the SDK's
// start set their unit ids, adcolony (no network) never can, sprinkle can once its images are cached.
@RunWith(RobolectricTestRunner.class)
public class ChannelChoiceTest {

    /**
     * Static so the SDK start in startSdkOnce happens once per class run; the AfterClass hook
     * stops it.
     */
    private static StubServer server;
    private final AdManager manager = AdManager.getInstance();

    @Before
    public void startSdkOnce() throws Exception {
        // A non-null server means an earlier test already started the SDK, so Sdk4Unity.init is
        // not called again.
        if (server != null) return;
        server = StubServer.start("127.0.0.1", 0, new File("stubs/data"));
        AdConfig2.overrides.put("serverUrl", "http://127.0.0.1:" + server.getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk4Unity.init(activity);
        // Up to 100 rounds of one second of main-looper time plus 100 ms of real time, waiting for
        // sprinkle's images to be cached; the assertion below fails setup if they never are.
        for (int i = 0; i < 100 && !SprinkleChannel.getInstance().canShow(AdType.Banner); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(SprinkleChannel.getInstance().canShow(AdType.Banner));
        assertTrue(ChannelType.admob.Manager().canShow(AdType.Banner));
        assertTrue(ChannelType.facebook.Manager().canShow(AdType.Banner));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    private void banners(int popType, String... details) throws Exception {
        // Group id 9 with ad_type 3 and one position entry "3_1000"; tests call this twice and
        // rely on the later group taking the place of the earlier one.
        JSONObject json = new JSONObject().put("id", 9).put("pop_type", popType).put("ad_type", 3)
                .put("position_detail", new org.json.JSONArray().put("3_1000"))
                .put("ad_detail", new org.json.JSONArray(details));
        AdGroup group = new AdGroup();
        group.parseJson(json);
        manager.putAdGroup(group);
    }

    /**
     * Place 3 matches the "3_1000" position; prefer names the channel asked for, and
     * ChannelType.Null asks for none.
     */
    private Object choice(int place, ChannelType prefer) throws Exception {
        return manager.chooseChannel(AdType.Banner, place, prefer);
    }

    /**
     * The choice is held as Object, so its fields are read reflectively by name.
     */
    private static Object field(Object choice, String name) throws Exception {
        Field f = choice.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(choice);
    }

    private ChannelType pick() throws Exception {
        return (ChannelType) field(choice(3, ChannelType.Null), "channel");
    }

    @Test
    public void weightedModeNeverPicksAZeroWeightOrUnshowableChannel() throws Exception {
        // adcolony (weight 50) cannot show and applovin has weight 0, so admob with weight 1 is
        // the only candidate; 20 draws make it likely that a random pick of another channel would
        // be caught.
        banners(1, "adcolony_50_100", "applovin_0_100", "admob_1_100");
        for (int i = 0; i < 20; i++) assertEquals(ChannelType.admob, pick());
        banners(1, "adcolony_50_100", "applovin_0_100");
        // With no showable channel of nonzero weight the result is ChannelType.Null.
        assertEquals(ChannelType.Null, pick());
    }

    @Test
    public void orderModeAlwaysPicksTheFirstOfTheGreatestWeights() throws Exception {
        // Weights 9, 1, 3, 3: adcolony's 9 is passed over because it cannot show, and of the tied
        // 3s applovin is listed first.
        banners(2, "adcolony_9_100", "facebook_1_100", "applovin_3_100", "admob_3_100");
        for (int i = 0; i < 3; i++) assertEquals(ChannelType.applovin, pick());
    }

    @Test
    public void switchModeRotatesByPriorityAndKeepsSprinkleAsLastResort() throws Exception {
        // By weight the order is sprinkle 9, adcolony 9, facebook 5, applovin 1; adcolony cannot
        // show and sprinkle is held back, so the picks rotate facebook, applovin, facebook,
        // applovin.
        banners(3, "sprinkle_9_100", "adcolony_9_100", "applovin_1_100", "facebook_5_100");
        assertEquals(ChannelType.facebook, pick());
        assertEquals(ChannelType.applovin, pick());
        assertEquals(ChannelType.facebook, pick());
        assertEquals(ChannelType.applovin, pick());
        // applovin's daily limit of 0 excludes it and adcolony cannot show, so sprinkle is
        // returned as the last resort.
        banners(3, "adcolony_9_100", "applovin_1_0", "sprinkle_1_100");
        assertEquals(ChannelType.sprinkle, pick());
    }

    @Test
    public void priorityModeAlternatesTheFirstItemWithTheOthersAndKeepsSprinkleAsLastResort() throws Exception {
        // Mode 4 returns the first listed item, admob, on every other pick, and between those it
        // cycles through the rest in turn (applovin, then facebook), skipping sprinkle.
        banners(4, "admob_1_100", "applovin_5_100", "sprinkle_9_100", "facebook_3_100");
        assertEquals(ChannelType.admob, pick());
        assertEquals(ChannelType.applovin, pick());
        assertEquals(ChannelType.admob, pick());
        assertEquals(ChannelType.facebook, pick());
        assertEquals(ChannelType.admob, pick());
        // Only the unshowable adcolony and sprinkle remain, so sprinkle is picked.
        banners(4, "adcolony_9_100", "sprinkle_1_100");
        assertEquals(ChannelType.sprinkle, pick());
    }

    @Test
    public void videoWithNoChannelAndNoInterstitialGroupTellsTheGameNoAd() throws Exception {
        // Removing the interstitial (AD) group leaves nothing to serve the video; the finally
        // block restores both the removed group and the replaced video group.
        AdGroup ads = manager.getAdGroups().remove(AdType.AD);
        AdGroup videos = manager.getAdGroups().get(AdType.Video);
        AdGroup none = new AdGroup();
        // Video group for position 12 whose only channel, adcolony, cannot show.
        none.parseJson(new JSONObject().put("id", 8).put("pop_type", 1).put("ad_type", 2)
                .put("position_detail", new org.json.JSONArray().put("12_1000"))
                .put("ad_detail", new org.json.JSONArray().put("adcolony_1_100")));
        manager.putAdGroup(none);
        final List<String> heard = new ArrayList<>();
        AdSlot slot = new AdSlot();
        slot.adId = 12;
        slot.type = AdType.Video;
        slot.channelType = ChannelType.Null;
        slot.listener = new AdStateListener() {
            public void onSuccess(int t) { heard.add("success"); }
            public void onFail(int t) { heard.add("fail"); }
            public void onNoData(int t) { heard.add("nodata"); }
            public void onShown(int t) { heard.add("shown"); }
            public void onLimit(int t) { heard.add("limit"); }
        };
        // past the reward cooldown, so the interstitial group would be asked to stand in
        while (System.currentTimeMillis() - Sdk4Unity.rewardAdStartTime < Sdk4Unity.next_show_time * 1000L) {
            Thread.sleep(100);
        }
        try {
            manager.showVideo(slot);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // With neither a video channel nor an interstitial group, the listener must hear
            // exactly one onLimit and no onNoData.
            assertEquals("[limit]", heard.toString());
        } finally {
            manager.putAdGroup(ads);
            manager.putAdGroup(videos);
        }
    }

    @Test
    public void dailyLimitExcludesAChannelUntilTheStoredDateIsAnotherDay() throws Exception {
        // applovin has weight 9 and daily limit 2, admob has weight 1 and limit 100; mode 2 takes
        // the greatest weight while it is under its limit.
        banners(2, "applovin_9_2", "admob_1_100");
        int before = manager.countToday(ChannelType.applovin, AdType.Banner);
        assertEquals(0, before);
        manager.recordEvent(ChannelType.applovin, AdType.Banner, 3);
        // After one recorded event (1 < 2) applovin is still chosen when it is preferred.
        assertEquals(ChannelType.applovin, (ChannelType) field(choice(3, ChannelType.applovin), "channel"));
        manager.recordEvent(ChannelType.applovin, AdType.Banner, 3);
        assertEquals(2, manager.countToday(ChannelType.applovin, AdType.Banner));
        // Two events reach the limit, so applovin is excluded both without a preference and when
        // preferred, and admob is picked.
        assertEquals(ChannelType.admob, pick());
        assertEquals(ChannelType.admob, (ChannelType) field(choice(3, ChannelType.applovin), "channel"));

        // The stored day of applovin's banner count, under key ad_info_time_<channel>_<type>, is
        // set to another day, so countToday reads 0 and applovin becomes eligible again.
        AdConfig2.putString("ad_info_time_applovin_Banner", "2000-01-01");
        assertEquals(0, manager.countToday(ChannelType.applovin, AdType.Banner));
        assertEquals(ChannelType.applovin, pick());
    }

    @Test
    public void positionCountsAreKeptPerPositionAndDay() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A count stored under an earlier day's key, position_41_<yyyy-MM-dd>, must not be read as
        // today's.
        AdConfig2.putInt("position_41_2000-01-01", 7);
        assertEquals(0, manager.getPositionCount(41));
        manager.incrementPosition(41);
        // incrementPosition and recordEvent for position 41 add to the same daily counter, making
        // it 2.
        manager.recordEvent(ChannelType.admob, AdType.AD, 41);
        assertEquals(2, manager.getPositionCount(41));
        assertEquals(2, AdConfig2.getInt("position_41_" + today, 0));
        // Counts are kept per position, so position 42 stays at 0.
        assertEquals(0, manager.getPositionCount(42));
    }
}
