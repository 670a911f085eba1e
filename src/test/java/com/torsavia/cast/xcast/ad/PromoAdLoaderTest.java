/*
 * Tests the promoted-app card that PromoAdLoader binds, and how nextAd picks apps from a JSON
 * list. bind inflates a layout and loads the cover on a background thread. The finished view is
 * posted to the callback on the main thread, and only the latest bind that has not been released
 * hears back. nextAd removes each app it picks from a static list and refills that list from the
 * config once it is empty. It skips apps with no cover, apps already recorded in PromoHistory, and
 * this app's own package.
 */
package com.torsavia.cast.xcast.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.TestViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.PromoHistory;
import unnamed.PromoteUtils;

/** The promoted apps: each is offered once per fill of the list, then the list fills again. */
@RunWith(RobolectricTestRunner.class)
public class PromoAdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyList() {
        // adList is static, so it is cleared before each test; otherwise picks left over from an
        // earlier test would change what nextAd returns.
        TestViews.resetStatic(PromoAdLoader.class, "adList");
    }

    @Test
    public void bindShowsAPromotedAppWhoseTapOpensItsMarketPage() {
        // A one-slot array lets the anonymous callback store the view it receives.
        final View[] shown = new View[1];
        new PromoAdLoader().bind(context, PromoteUtils.getRecommendJson(context), R.layout.card_ad, new PromoAdLoader.AdCallback() {
            public void onLoaded(View adView) { shown[0] = adView; }
            public void onError() { throw new AssertionError("not shown"); }
            public void onClick() { }
        });
        // The view arrives asynchronously, after its cover image loads, so the test polls until
        // the callback has run.
        TestViews.waitFor(() -> shown[0] != null);
        assertNotNull(shown[0]);
        String title = ((TextView) shown[0].findViewById(R.id.admob_native_title)).getText().toString();
        // Either of two apps may be picked; the title decides which package the market link has to
        // name.
        String pkg = title.equals("Video Player") ? "com.example.promo.player" : "com.example.promo.mirror";
        assertNotNull(((ImageView) shown[0].findViewById(R.id.admob_native_cover)).getDrawable());
        shown[0].performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + pkg, market.getDataString());
        // Besides starting the market intent, the tap records the package in PromoHistory.
        assertTrue(PromoHistory.isRecorded(context, pkg, 1));
        // From here on Robolectric throws when a started intent resolves to no activity, so the
        // second tap passes only if the click copes with there being no market app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the link
        shown[0].performClick();
    }

    /**
     * Each callback logs its own name with the event, so the list shows which bind was told and in
     * what order.
     */
    private static PromoAdLoader.AdCallback heardAs(final String name, final List<String> heard) {
        return new PromoAdLoader.AdCallback() {
            public void onLoaded(View adView) { heard.add(name + " loaded"); }
            public void onError() { heard.add(name + " error"); }
            public void onClick() { }
        };
    }

    /** Lets the image threads finish and their posts run. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 10 ms sleep, each followed by draining the main looper, give background
        // image work about 300 ms to post its results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void onlyTheLatestBindHearsOfItsAd() throws Exception {
        List<String> heard = new ArrayList<>();
        PromoAdLoader loader = new PromoAdLoader();
        String json = PromoteUtils.getRecommendJson(context);
        loader.bind(context, json, R.layout.card_ad, heardAs("first", heard));
        // The second bind replaces the first on the same loader, so the first must never be told.
        loader.bind(context, json, R.layout.card_ad, heardAs("second", heard));
        TestViews.waitFor(() -> !heard.isEmpty());
        // A third bind that is released before it loads must not report, and it must not bring
        // back the replaced first bind.
        loader.bind(context, json, R.layout.card_ad, heardAs("released", heard));
        loader.release();
        settle();
        assertEquals(asList("second loaded"), heard);
    }

    @Test
    public void nextAdPicksAndRemovesUntilTheListRefills() {
        PromoHistory.record(context, "opened.app", 1);
        // Only a.app and b.app can be offered: no.cover has an empty cover, opened.app is already
        // recorded, and the last entry is this app's own package.
        String config = "[{\"package\":\"a.app\",\"app_cover\":\"a.png\"},"
                + "{\"package\":\"b.app\",\"app_cover\":\"b.png\"},"
                + "{\"package\":\"no.cover\",\"app_cover\":\"\"},"
                + "{\"package\":\"opened.app\",\"app_cover\":\"o.png\"},"
                + "{\"package\":\"" + context.getPackageName() + "\",\"app_cover\":\"i.png\"}]";
        PromoAdLoader loader = new PromoAdLoader();

        Set<String> offered = new HashSet<>();
        offered.add(loader.nextAd(context, config).packageName);
        offered.add(loader.nextAd(context, config).packageName);
        assertEquals(2, offered.size());
        assertTrue(offered.contains("a.app") && offered.contains("b.app"));
        // The two picks emptied the list, so this call refills it from the config and picks one of
        // the same two apps again.
        assertTrue(offered.contains(loader.nextAd(context, config).packageName));
        // This takes the last app of the refilled list, so the next call has to refill again.
        loader.nextAd(context, config);

        // An empty config leaves nothing to refill with, so nextAd returns null.
        assertNull(loader.nextAd(context, "[]"));
    }
}
