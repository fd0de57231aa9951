/*
 * Seeds the net_data_file preferences with an ad_control list of "group@key=value|key=value"
 * strings and checks how loadConfig merges them with AdConfig2.overrides and the bundled asset.
 * The first value for a key wins, overrides beat stored values, missing keys fall back to the
 * asset or to the caller's default, and a blank value counts as missing.
 */
package com.group.gp.lt.ad.manager;

import android.app.Activity;
import android.content.Context;

import com.group.gp.lt.ad.state.AdConfig2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadConfigTest {

    @Test
    public void adControlOverridesKeepTheFirstValuePerKeyAndWinOverTheAsset() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Group 1 writes " unityId = 777 " with spaces that must be trimmed; group 2 repeats
        // unityId as 888, which loses to group 1's value.
        activity.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit()
                .putString("net_data_key", "{\"status\":1,\"ad_control\":["
                        + "\"1@ unityId = 777 |admobId=server\",\"2@unityId=888|bannerPos=5|vungleId=v2\"]}")
                .commit();
        // Set before loading, and it wins over group 2's bannerPos=5.
        AdConfig2.overrides.put("bannerPos", "1");
        com.group.gp.lt.ad.AdManager.init(activity);

        AdManager.getInstance().loadConfig();

        assertEquals("777", AdConfig2.getConfig("unityId", "d"));
        assertEquals("server", AdConfig2.getConfig("admobId", "d"));
        assertEquals("v2", AdConfig2.getConfig("vungleId", "d"));
        assertEquals("1", AdConfig2.getConfig("bannerPos", "d"));
        // mintegralAd is in no ad_control entry, so its value must come from the bundled asset.
        assertEquals("200001", AdConfig2.getConfig("mintegralAd", "d"));
        assertEquals("d", AdConfig2.getConfig("noSuchKey", "d"));
        // configGroups is private; reflection inserts an empty value so the test can check that a
        // blank entry falls back to the default.
        Field groups = AdConfig2.class.getDeclaredField("configGroups");
        groups.setAccessible(true);
        ((Map<Integer, Map<String, String>>) groups.get(null)).get(1).put("blankKey", "");
        assertEquals("d", AdConfig2.getConfig("blankKey", "d"));
    }
}
