/*
 * Checks config parsing. An ext_site list becomes one SiteConfig per numeric id, all sharing the
 * same settings. AdGroup reads channel and position lists written as underscore-separated fields
 * and drops malformed entries, and isPositionShown treats weight 1000 as always and weight 0 or an
 * unlisted position as never.
 */
package com.group.gp.lt.ad.config;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;
import com.group.gp.lt.ad.config.AdGroup.PopStrategy;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigParsingTest {

    @Test
    public void parseSitesMakesOneSitePerNumericIdSharingTheExtValues() throws Exception {
        // Ids 1 and 2 make two sites and x is dropped; the string type "2" maps to Video, the
        // platform "Unity" to ChannelType.unity, and ext_cd 1 turns cooldown on.
        List<SiteConfig> sites = SiteConfig.parseSites(new JSONObject(
                "{\"ext_site\":\"1,2,x\",\"ext_type\":\"2\",\"ext_prop\":500,\"ext_limit\":3,"
                        + "\"ext_plat\":\"Unity\",\"ext_cd\":1}"));

        assertEquals(2, sites.size());
        assertEquals(1, sites.get(0).siteId);
        assertEquals(2, sites.get(1).siteId);
        for (SiteConfig s : sites) {
            assertEquals(AdType.Video, s.adType);
            assertEquals(500, s.prop);
            assertEquals(3, s.limit);
            assertEquals(ChannelType.unity, s.channelType);
            assertTrue(s.cooldown);
        }
        // Without ext_plat or ext_cd the site gets ChannelType.Null and no cooldown; the integer
        // type 1 maps to AD.
        SiteConfig single = SiteConfig.parseSites(new JSONObject("{\"ext_site\":\"7\",\"ext_type\":1}")).get(0);
        assertEquals(7, single.siteId);
        assertEquals(AdType.AD, single.adType);
        assertEquals(ChannelType.Null, single.channelType);
        assertFalse(single.cooldown);
    }

    @Test
    public void parseJsonReadsUnderscoreListsOfChannelsAndPositions() throws Exception {
        AdGroup group = new AdGroup();
        // The quoted pop_type "3" gives 切换. Each ad_detail entry is channel_weight_limit:
        // admob_3_10 gives weight 3 and limit 10, Facebook_1_2 is matched regardless of case, and
        // junk is dropped.
        group.parseJson(new JSONObject("{\"id\":\"4\",\"pop_type\":\"3\",\"ad_type\":3,\"channel_id\":\"a|b\","
                + "\"position_detail\":[\"3_500\",\"x_1\",\"9\",\"7_0\"],"
                + "\"ad_detail\":[\"admob_3_10\",\"junk\",\"Facebook_1_2\"]}"));

        assertEquals(AdType.Banner, group.getAdType());
        assertEquals(PopStrategy.切换, group.getStrategy());
        List<AdItem> items = group.getItems();
        assertEquals(2, items.size());
        assertEquals(ChannelType.admob, items.get(0).getChannelType());
        assertEquals(3, items.get(0).getWeight());
        assertEquals(10, items.get(0).getLimit());
        assertEquals(ChannelType.facebook, items.get(1).getChannelType());
        assertEquals(1, items.get(1).getWeight());
        assertEquals(2, items.get(1).getLimit());

        Field f = AdGroup.class.getDeclaredField("positionWeights");
        f.setAccessible(true);
        // Of position_detail, 3_500 and 7_0 are kept as 3 to 500 and 7 to 0, while x_1 and the
        // bare 9 are dropped. The keys are Integers, so get(3) finds them.
        Map<?, ?> weights = (Map<?, ?>) f.get(group);
        assertEquals(2, weights.size());
        assertEquals(500, weights.get(3));
        assertEquals(0, weights.get(7));
    }

    @Test
    public void positionIsShownAlwaysAtWeight1000AndNeverAtZeroOrWhenUnlisted() throws Exception {
        AdGroup group = new AdGroup();
        group.parseJson(new JSONObject("{\"ad_type\":1,\"position_detail\":[\"1_1000\",\"2_0\"]}"));
        // Repeated 50 times so that each result must hold on every call, not only on one draw.
        for (int i = 0; i < 50; i++) {
            assertTrue(group.isPositionShown(1));
            assertFalse(group.isPositionShown(2));
            assertFalse(group.isPositionShown(3));
        }
    }
}
