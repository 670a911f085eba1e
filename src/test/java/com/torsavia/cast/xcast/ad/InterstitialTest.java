/*
 * Checks through Robolectric that the interstitial shown on entering ControlActivity is used once
 * per fill. A fill queued with HwAds.putAd shows one dialog, a later visit with no new fill shows
 * none, and a set preference flag keeps the ad from ever becoming ready. Each visit builds the
 * screen, may dismiss the latest dialog, and then destroys the screen. The singletons are reset
 * before each test so that no loader carries over from one test to the next.
 */
package com.torsavia.cast.xcast.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.ads.HwAds;
import com.torsavia.cast.xcast.ControlActivity;
import com.torsavia.cast.xcast.TestViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Preferences;

/** The interstitial shown on entering the cast control screen (ControlActivity). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Every fill in these tests is queued and taken back under this key.
     */
    private static final String AD_ID = "YOUR_HUAWEI_AD_ID";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingletons() {
        // Resets the static field named instance on each of the three classes, so a loaded or
        // shown ad from one test can't reach the next.
        for (Class<?> c : new Class<?>[]{AdLoader.class, InterstitialManager.class, InterstitialLoaderCache.class}) {
            TestViews.resetStatic(c, "instance");
        }
    }

    /** Enters the cast control screen (its initAds), closes the ad if asked, and leaves it. */
    private void visitControlScreen(boolean closeAd) {
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class,
                new Intent(context, ControlActivity.class)).setup();
        // No dialog is dismissed when none has been shown yet in the test.
        if (closeAd && ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        screen.get().finish();
        // Driving the lifecycle down to destroy lets the screen's teardown run before the next
        // visit builds a new screen.
        screen.pause().stop().destroy();
    }

    @Test
    public void eachLoaderShowsAtMostOnce() {
        HwAds.putAd(AD_ID, "Interstitial one");
        visitControlScreen(true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The shown loader is gone: without a new fill nothing shows.
        visitControlScreen(true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A screen that finishes with the ad still open ends that loader too.
        HwAds.putAd(AD_ID, "Interstitial two");
        visitControlScreen(false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog open = ShadowDialog.getLatestDialog();
        visitControlScreen(false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The second visit showed nothing, and the dialog left open is still showing after its
        // screen was destroyed.
        assertTrue(open.isShowing());
    }

    @Test
    public void noInterstitialOnceAdsAreRemoved() {
        Preferences.putBoolean("VCLJLJL", true);
        HwAds.putAd(AD_ID, "Interstitial");
        visitControlScreen(true);
        assertFalse(AdLoader.getInstance().isReady());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The fill was never consumed, so it is taken back; HwAds is not among the classes reset
        // before each test.
        HwAds.takeAd(AD_ID);
    }
}
