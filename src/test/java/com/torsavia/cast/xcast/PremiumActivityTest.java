/*
 * Exercises the premium screen under Robolectric through the billing library's Iap class: owned
 * purchases are registered as JSON strings before the screen opens. open() starts the screen from
 * a plain activity with PremiumActivity.start, builds it from the intent that call started and
 * idles the main looper so connecting and restoring owned products finish. Tests then check button
 * labels and enabled state, toasts, started intents and the static checks on PurchaseEntitlements,
 * reopening the screen after adding purchases to see the entitlements follow.
 */
package com.torsavia.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.huawei.hms.iap.CheckoutActivity;
import com.huawei.hms.iap.Iap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.PurchaseEntitlements;
import unnamed.PurchaseManager;

/** The premium screen on the billing stand-in: what it shows, buying, restoring, the entitlements. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * Product ids, one for each of the four buttons.
     */
    private static final String REMOVE_AD = "com.camerasideas.xcast.removead";
    private static final String HISTORY = "com.torsavia.xcast.bookmarks_history";
    private static final String RECENT = "com.torsavia.xcast.recent_videos";
    private static final String PRO = "com.torsavia.xcast.pro";

    private static void owned(String json) {
        // Registers the JSON as an owned purchase on the application context, to be returned when
        // the screen queries what is owned.
        Iap.addOwnedPurchase(RuntimeEnvironment.getApplication(), 0, json);
    }

    private static String purchase(String sku, int state) {
        // purchase(PRO, 0) gives {"productId":"<PRO>","purchaseState":0}; the tests treat state 0
        // as owned and any other state as not granting.
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + "}";
    }

    private static PremiumActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PremiumActivity.start(from);
        // start() launches for a result, so the intent is read from the started-for-result queue.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        // Idling runs the work posted while connecting, so restored products show before the test
        // reads the buttons.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithFourProductsNoneOwned() {
        PremiumActivity activity = open();
        assertEquals("Premium", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Remove ads: buy", text(activity, R.id.btn_remove_ads));
        assertEquals("Unlimited bookmarks and history: buy", text(activity, R.id.btn_bookmarks_history));
        assertEquals("Recent videos: buy", text(activity, R.id.btn_recent_videos));
        assertEquals("Pro: buy", text(activity, R.id.btn_pro));
        assertTrue(activity.findViewById(R.id.btn_pro).isEnabled());
    }

    @Test
    public void tappingAProductOpensTheCheckoutAndEndsUnpaid() {
        PremiumActivity activity = open();
        activity.findViewById(R.id.btn_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7492, started.requestCode);
        // The host runs the checkout and hands its answer back to the premium screen.
        Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(checkout).getResultCode(),
                shadowOf(checkout).getResultIntent());

        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseEntitlements.isPro());
        assertEquals("Pro: buy", text(activity, R.id.btn_pro));
    }

    @Test
    public void aPurchaseIntentThatCannotBeSentTellsTheUserAndGrantsNothing() {
        PremiumActivity activity = open();
        // With the checkout activity removed, the purchase intent cannot be resolved or sent.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, CheckoutActivity.class));
        activity.findViewById(R.id.btn_remove_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is started for a result, and the failure shows as the same toast an unpaid
        // checkout gives.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
        assertTrue(PurchaseEntitlements.showAds());
        assertEquals("Remove ads: buy", text(activity, R.id.btn_remove_ads));
    }

    @Test
    public void anOwnedProductIsRestoredWhenTheScreenConnects() {
        // A state-0 purchase is restored on connect: its button reads owned and is disabled, while
        // the other buttons stay buyable.
        owned(purchase(PRO, 0));
        PremiumActivity activity = open();
        assertTrue(PurchaseEntitlements.isPro());
        assertEquals("Pro: owned", text(activity, R.id.btn_pro));
        assertFalse(activity.findViewById(R.id.btn_pro).isEnabled());
        assertEquals("Remove ads: buy", text(activity, R.id.btn_remove_ads));
    }

    @Test
    public void entitlementsFollowTheRestoredProducts() {
        // With nothing owned, ads show and neither combined entitlement holds.
        open();
        assertTrue(PurchaseEntitlements.showAds());
        assertFalse(PurchaseEntitlements.hasRemoveAdOrHistory());
        assertFalse(PurchaseEntitlements.hasRemoveAdOrRecent());

        // Bookmarks and history owned; the ad removal was refunded (state not 0): ads still show.
        owned(purchase(HISTORY, 0));
        // State 1 grants nothing, so the ad removal does not hide ads.
        owned(purchase(REMOVE_AD, 1));
        open();
        assertTrue(PurchaseEntitlements.hasRemoveAdOrHistory());
        assertFalse(PurchaseEntitlements.hasRemoveAdOrRecent());
        assertTrue(PurchaseEntitlements.showAds());

        // Pro removes ads only; the ad removal opens history and recent videos too.
        owned(purchase(PRO, 0));
        open();
        assertFalse(PurchaseEntitlements.showAds());
        // Pro alone does not open recent videos.
        assertFalse(PurchaseEntitlements.hasRemoveAdOrRecent());
        // The ad removal at state 0 is added on top of earlier purchases, and only now does the
        // recent-video check pass.
        owned(purchase(REMOVE_AD, 0));
        open();
        assertTrue(PurchaseEntitlements.hasRemoveAdOrRecent());
    }

    @Test
    public void aPartialOwnedListStillRestoresWhatItHolds() {
        owned(purchase(RECENT, 0));
        // A malformed entry sits beside a valid one, yet the valid recent-videos purchase is still
        // granted.
        owned("{not json");
        PremiumActivity activity = open();
        assertTrue(PurchaseEntitlements.hasRecentVideos());
        assertEquals("Recent videos: owned", text(activity, R.id.btn_recent_videos));

        // Asked again, the manager grants what came but answers that the list was not whole.
        PurchaseManager manager = new PurchaseManager();
        manager.connect(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Boolean> whole = new AtomicReference<>();
        // The callback receives whether the owned list came back whole; it is a Boolean, so null
        // means it never ran and FALSE means it ran with an incomplete list.
        manager.queryOwned(whole::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, whole.get());
    }
}
