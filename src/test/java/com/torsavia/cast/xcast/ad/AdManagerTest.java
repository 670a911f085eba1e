/*
 * Exercises three ad pools: AdManager for the list row, VideoFolderAdManager for the video header
 * and ResultCardManager for the result card. Before each test every pool's static instance is
 * reset, and MoPubNative is given a canned response per ad unit. The tests check the delivered
 * count straight after load, so delivery happens within that call. The ad package is instrumented
 * so ShadowSystemClock governs the time the pools see, which is what lets expiry be tested.
 */
package com.torsavia.cast.xcast.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mopub.nativeads.MoPubNative;
import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.TestViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Preferences;

/** The ad pools: the list row (AdManager), the video list header and the result card. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torsavia.cast.xcast.ad")
public class AdManagerTest {
    /**
     * Receives every ad that a listener is handed, in delivery order.
     */
    private final List<Object> loaded = new ArrayList<>();
    private final AdManagerListener<Object> listener = loaded::add;

    @Before
    public void serveAds() {
        for (Class<?> c : new Class<?>[]{AdManager.class, VideoFolderAdManager.class, ResultCardManager.class}) {
            TestViews.resetStatic(c, "instance");
        }
        // Each unit's canned title names that unit, so a test can tell which pool produced an ad.
        for (String unit : new String[]{"YOUR_LIST_AD_UNIT_ID", "YOUR_VIDEO_FOLDER_AD_UNIT_ID", "YOUR_CARD_AD_UNIT_ID"}) {
            Map<String, String> response = new HashMap<>();
            response.put("title", "Ad of " + unit);
            response.put("ctatext", "Install");
            MoPubNative.configure(unit, "com.mopub.nativeads.MoPubCustomEventNative", response);
        }
    }

    @Test
    public void listRowIsPolledReleasedSharedAndExpires() {
        AdManager manager = AdManager.getInstance();
        manager.registerListener(listener);
        manager.load();
        // A second load while an ad is held delivers nothing more.
        manager.load();
        assertEquals("one ad at a time", 1, loaded.size());
        AdItem item = (AdItem) loaded.get(0);
        assertEquals("Ad of YOUR_LIST_AD_UNIT_ID",
                ((TextView) item.getAdView().findViewById(R.id.admob_native_title)).getText().toString());

        // pollAd hands out the ad and returns null until releaseAd returns it, after which the
        // next caller gets the same item.
        assertSame(item, manager.pollAd());
        assertNull("taken out while a screen holds it", manager.pollAd());
        manager.releaseAd(item);
        assertSame("given back, the next screen shares it", item, manager.pollAd());
        manager.releaseAd(item);

        // 31 minutes after loading, the item reports expired. pollAd skips it, and the next load
        // delivers a new ad and ends the old one, leaving its view null.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertTrue(item.isExpired());
        assertNull(manager.pollAd());
        manager.load();
        assertEquals(2, loaded.size());
        assertNotSame(item, loaded.get(1));
        assertNull("the expired ad was ended", item.getAdView());
    }

    @Test
    public void clickedHeaderAdIsReplaced() {
        VideoFolderAdManager manager = VideoFolderAdManager.getInstance();
        manager.registerListener(listener);
        manager.load();
        VideoFolderCard card = manager.pollAd();
        // A click expires the card and loads a replacement at once. After the clicked card is
        // released, pollAd yields the replacement.
        card.getContainer().performClick();
        assertTrue(card.isExpired());
        assertEquals(2, loaded.size());
        assertNotSame(card, loaded.get(1));
        manager.releaseAd(card);
        assertSame(loaded.get(1), manager.pollAd());
    }

    @Test
    public void resultCardReachesItsListeners() {
        List<CardAd> cards = new ArrayList<>();
        ResultCardManager.getInstance().addListener(cards::add);
        ResultCardManager.getInstance().load();
        assertEquals(1, cards.size());
        assertNotNull(cards.get(0).getAdContainer().findViewById(R.id.admob_native_cover));
        assertFalse(DummyActivity.cardLoading);
        // release returns true, and afterwards the pool has no card to hand out.
        assertTrue(cards.get(0).release());
        assertNull(ResultCardManager.getInstance().pollAd());
    }

    @Test
    public void noAdsOnceRemoved() {
        // With "VCLJLJL" set, neither pool delivers an ad and pollAd returns null.
        Preferences.putBoolean("VCLJLJL", true);
        AdManager.getInstance().registerListener(listener);
        AdManager.getInstance().load();
        VideoFolderAdManager.getInstance().registerListener(listener);
        VideoFolderAdManager.getInstance().load();
        assertTrue(loaded.isEmpty());
        assertNull(AdManager.getInstance().pollAd());
    }
}
