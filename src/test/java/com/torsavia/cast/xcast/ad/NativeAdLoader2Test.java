package com.torsavia.cast.xcast.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import unnamed.PromoHistory;

/** The promoted apps: each is offered once per fill of the list, then the list fills again. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoader2Test {

    @Test
    public void nextAdPicksAndRemovesUntilTheListRefills() {
        Context context = RuntimeEnvironment.getApplication();
        PromoHistory.record(context, "opened.app", 1);
        String config = "[{\"package\":\"a.app\",\"app_cover\":\"a.png\"},"
                + "{\"package\":\"b.app\",\"app_cover\":\"b.png\"},"
                + "{\"package\":\"no.cover\",\"app_cover\":\"\"},"
                + "{\"package\":\"opened.app\",\"app_cover\":\"o.png\"},"
                + "{\"package\":\"" + context.getPackageName() + "\",\"app_cover\":\"i.png\"}]";
        NativeAdLoader2 loader = new NativeAdLoader2();

        Set<String> offered = new HashSet<>();
        offered.add(loader.nextAd(context, config).packageName);
        offered.add(loader.nextAd(context, config).packageName);
        assertEquals(2, offered.size());
        assertTrue(offered.contains("a.app") && offered.contains("b.app"));
        assertTrue(offered.contains(loader.nextAd(context, config).packageName));
        loader.nextAd(context, config);

        assertNull(loader.nextAd(context, "[]"));
    }
}
