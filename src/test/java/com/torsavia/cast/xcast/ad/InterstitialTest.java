package com.torsavia.cast.xcast.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.huawei.hms.ads.HwAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Preferences;

/** The interstitial of the cast control screen, called as ControlActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private static final String AD_ID = "YOUR_HUAWEI_AD_ID";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AdLoader.class, InterstitialManager.class, InterstitialManager2.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** ControlActivity: initAds on entry, release when it finishes. */
    private void visitControlScreen(boolean closeAd) {
        AdLoader.getInstance().init(context);
        if (AdLoader.getInstance().isReady()) {
            InterstitialManager.getInstance().show();
            InterstitialManager.getInstance().show();
        }
        if (closeAd && ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        InterstitialManager.getInstance().release();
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
        assertTrue(open.isShowing());
    }

    @Test
    public void noInterstitialOnceAdsAreRemoved() {
        Preferences.putBoolean("VCLJLJL", true);
        HwAds.putAd(AD_ID, "Interstitial");
        visitControlScreen(true);
        assertFalse(AdLoader.getInstance().isReady());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        HwAds.takeAd(AD_ID);
    }
}
