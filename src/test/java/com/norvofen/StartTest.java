package com.norvofen;

import android.app.Activity;
import android.os.Looper;

import com.group.gp.lt.ad.channel.ChannelType;
import com.group.gp.lt.ad.config.AdGroup.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initStartsTheInterstitialChannelOfTheBundledConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Sdk4Unity.init(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // admob heads the bundled config's interstitial group
        assertTrue(ChannelType.admob.Manager().canShow(AdType.AD));
    }
}
