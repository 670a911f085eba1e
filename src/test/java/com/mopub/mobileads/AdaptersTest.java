/*
 * Tests ad adapters that are loaded by class name through the AdapterExample helpers. Each test
 * checks the views an adapter builds and the ordered event strings collected in the static heard
 * list. A test stores a response with HwAds.putAd under a placement id and passes that id as "pid"
 * in the server extras. It then drives the resulting adView with clicks, visibility changes or
 * lifecycle calls. setUp builds a fresh activity, installs com.huawei.hwid and clears heard, so
 * each test starts with that package present and no events. Tests that remove the package install
 * it again before they finish.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.AdapterExample.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.nativead.*;
import com.huawei.hms.ads.reward.Reward;
import com.mopub.mobileads.huaweiads.R;
import com.mopub.nativeads.MoPubNative;
import com.torsavia.cast.xcast.TestViews;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import unnamed.DisplayUtils;
import unnamed.PromoHistory;

/** Each adapter loaded by class name as MoPub does (AdapterExample), on the MoPub and Huawei stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;
    /**
     * Local extras handed to the adapters, such as adLoadCover and adChoicePosition. JUnit 4 makes
     * a new test instance for each test method, so entries never carry over from one test to the
     * next.
     */
    private final Map<String, Object> local = new HashMap<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With this package absent, the failure tests expect ADAPTER_CONFIGURATION_ERROR, so it is
        // installed before every test.
        installPackage(activity, "com.huawei.hwid");
        // heard is static, so events from an earlier test would stay in it unless it is cleared
        // here.
        heard.clear();
    }

    @Test
    public void huaweiBannerIsWrappedAndPausedWhileHidden() throws Exception {
        HwAds.putAd("b", "Banner");
        CustomEventBanner banner = banner(activity, HuaweiBanner.class.getName(), server("pid", "b"), local);
        // adView holds the view of the last load. The banner comes back wrapped in a FrameLayout
        // whose first child is the BannerView.
        FrameLayout wrapper = (FrameLayout) adView;
        BannerView view = (BannerView) wrapper.getChildAt(0);
        assertSame(BannerAdSize.BANNER_SIZE_320_50, view.getBannerAdSize());
        // With no size extra, the default 320x50 size is expected, so the height is 50 dp
        // converted to pixels for this display.
        assertEquals(DisplayUtils.dpToPx(activity, 50), view.getLayoutParams().height);
        activity.setContentView(wrapper);
        // Hiding the wrapper is expected to pause the BannerView, and showing it again to resume
        // it, so the adapter follows the wrapper's visibility.
        wrapper.setVisibility(View.GONE);
        assertTrue(view.isPaused());
        wrapper.setVisibility(View.VISIBLE);
        assertFalse(view.isPaused());
        view.performClick();
        assertEquals(asList("loaded", "clicked"), heard);
        // Invalidating is expected to detach the wrapper from the activity content it was set
        // into.
        banner.onInvalidate();
        assertNull(wrapper.getParent());

        HwAds.putAd("l", "Large");
        // The size extra "320*100" selects a taller banner, which the test expects to be 100 dp
        // high.
        banner(activity, HuaweiBanner.class.getName(), server("pid", "l", "size", "320*100"), local);
        BannerView large = (BannerView) ((FrameLayout) adView).getChildAt(0);
        assertEquals(DisplayUtils.dpToPx(activity, 100), large.getLayoutParams().height);
    }

    @Test
    public void huaweiInterstitialIsShownClickedAndDismissed() throws Exception {
        HwAds.putAd("i", "Interstitial");
        interstitial(activity, HuaweiInterstitial.class.getName(), server("pid", "i")).showInterstitial();
        // showInterstitial is expected to open a dialog. The ad's view is the first child of that
        // dialog's content frame.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        // Runs posted work so that the dismiss that follows the click is heard before the events
        // are compared.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("loaded", "shown", "clicked", "dismissed"), heard);
    }

    @Test
    public void huaweiNativeBannerAndCardDrawTheAdIntoTheTemplate() throws Exception {
        // Both template adapters are loaded by a class name built from the loop value, and each is
        // checked with the same assertions.
        for (String name : new String[]{"HuaweiNativeBanner", "HuaweiNativeCard"}) {
            heard.clear();
            NativeAd ad = new NativeAd("Title", "Text", "Install", "Source", asList(image(activity)), null);
            HwAds.putAd("n", ad);
            banner(activity, "com.mopub.mobileads." + name, server("pid", "n"), local);
            NativeView view = (NativeView) adView;
            assertSame(ad, view.getNativeAd());
            // The mapping is shifted on purpose: the source goes in the title view, the title in
            // the description view, and the call to action in the button.
            assertEquals("Source", text(view, R.id.admob_native_title));
            assertEquals("Title", text(view, R.id.admob_native_desc));
            assertEquals("Install", text(view, R.id.admob_native_btn));
            assertEquals(View.VISIBLE, view.findViewById(R.id.admob_native_ad_sign).getVisibility());
            boolean card = name.endsWith("Card");
            // A card puts its MediaView in the cover container, and a banner puts it in the icon
            // container. In both cases the MediaView is the container's last child.
            ViewGroup container = view.findViewById(card ? R.id.ad_cover_container : R.id.ad_icon_container);
            MediaView media = (MediaView) container.getChildAt(container.getChildCount() - 1);
            assertSame(ad.getMediaContent(), media.getMediaContent());
            // For a card the media wraps its content and the icon container is hidden. For a
            // banner the media is 50 dp high and the icon container stays visible.
            assertEquals(card ? ViewGroup.LayoutParams.WRAP_CONTENT : DisplayUtils.dpToPx(activity, 50), media.getLayoutParams().height);
            assertEquals(card ? View.GONE : View.VISIBLE, view.findViewById(R.id.ad_icon_container).getVisibility());
            view.findViewById(R.id.admob_native_btn).performClick();
            // The adapter name is the assertion message, so a failure shows which of the two
            // templates broke.
            assertEquals(name, asList("loaded", "clicked"), heard);
        }
    }

    @Test
    public void huaweiBannersAndInterstitialFailOnMissingIdNoFillAndAbsentServices() throws Exception {
        for (Class<?> adapter : asList(HuaweiBanner.class, HuaweiNativeBanner.class, HuaweiNativeCard.class, HuaweiInterstitial.class)) {
            heard.clear();
            // An integer response stands for an error result. For these adapters, 2 is expected to
            // be reported as NETWORK_NO_FILL.
            HwAds.putAd("p", 2);
            // Four loads per adapter: i=0 has no pid and gives MISSING_AD_UNIT_ID; i=1 and i=2 use
            // pid "p" and each give NETWORK_NO_FILL; i=3 runs after the services package is
            // removed and gives ADAPTER_CONFIGURATION_ERROR.
            for (int i = 0; i < 4; i++) {
                if (i == 3) Shadows.shadowOf(activity.getPackageManager()).removePackage("com.huawei.hwid");
                Map<String, String> server = i == 0 ? server() : server("pid", "p");
                if (adapter == HuaweiInterstitial.class) interstitial(activity, adapter.getName(), server);
                else banner(activity, adapter.getName(), server, local);
            }
            // Installs the package again so that the next adapter in the loop starts with the
            // services present.
            installPackage(activity, "com.huawei.hwid");
            assertEquals(adapter.getName(), asList("failed MISSING_AD_UNIT_ID", "failed NETWORK_NO_FILL",
                    "failed NETWORK_NO_FILL", "failed ADAPTER_CONFIGURATION_ERROR"), heard);
        }
    }

    @Test
    public void huaweiRewardedVideoIsLoadedStartedRewardedAndClosed() throws Exception {
        // The stored Reward is expected to come back as the "rewarded coins 10" event between
        // "started" and "closed".
        HwAds.putAd("r", new Reward("coins", 10));
        rewarded(activity, HuaweiRewardedVideo.class.getName(), server("pid", "r")).showVideo();
        assertEquals(asList("loaded r", "started r", "rewarded coins 10", "closed r"), heard);
    }

    @Test
    public void huaweiRewardedVideoFailuresAndErrorCodes() throws Exception {
        String name = HuaweiRewardedVideo.class.getName();
        rewarded(activity, name, server());
        Shadows.shadowOf(activity.getPackageManager()).removePackage("com.huawei.hwid");
        rewarded(activity, name, server("pid", "r"));
        installPackage(activity, "com.huawei.hwid");
        // By this point no ad is stored under "r" in this test, so the load fails. Showing the
        // unloaded video is then heard as a playback error with the same code.
        rewarded(activity, name, server("pid", "r")).showVideo();
        // Each failure is told under the placement id that the adapter reports as its network id.
        List<String> expected = new ArrayList<>(asList("failed : ADAPTER_CONFIGURATION_ERROR",
                "failed r: ADAPTER_CONFIGURATION_ERROR", "failed r: NETWORK_NO_FILL", "playback error NETWORK_NO_FILL"));
        // Each pair gives an integer response and the error name the rewarded adapter is expected
        // to report for it. For example, 6 is expected to become "failed r: EXPIRED".
        Object[][] codes = {{0, "INTERNAL_ERROR"}, {2, "NETWORK_INVALID_STATE"}, {6, "EXPIRED"}, {8, "NETWORK_NO_FILL"}};
        for (Object[] code : codes) {
            HwAds.putAd("r", code[0]);
            rewarded(activity, name, server("pid", "r"));
            expected.add("failed r: " + code[1]);
        }
        assertEquals(expected, heard);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void huaweiNativeIsWrappedWithItsCoverAndUnwrapped() throws Exception {
        NativeAd ad = new NativeAd("Title", "Text", "Install", "Source", asList(image(activity)), image(activity));
        HwAds.putAd("n", ad);
        // With adLoadCover true, the cover container is expected to hold a MediaView at index 1,
        // and the admob_native_cover image to be hidden.
        local.put("adLoadCover", true);
        nativeAd(activity, "com.mopub.nativeads.HuaweiNative", server("pid", "n"), local);
        FrameLayout root = (FrameLayout) adView;
        NativeView nativeView = root.findViewById(1002);
        assertSame(ad, nativeView.getNativeAd());
        assertEquals("Title", text(nativeView, R.id.admob_native_title));
        assertEquals("Text", text(nativeView, R.id.admob_native_desc));
        ImageView icon = nativeView.findViewById(R.id.admob_native_icon);
        // The icon is laid out at 42x42 and drawn into a bitmap of the same size, so its centre is
        // pixel (21, 21).
        Bitmap drawn = Bitmap.createBitmap(42, 42, Bitmap.Config.ARGB_8888);
        icon.layout(0, 0, 42, 42);
        icon.draw(new Canvas(drawn));
        assertEquals(Color.BLUE, drawn.getPixel(21, 21)); // the icon file's one blue pixel, decoded
        assertEquals(View.GONE, root.findViewById(R.id.admob_native_cover).getVisibility());
        ViewGroup cover = root.findViewById(R.id.ad_cover_container);
        assertSame(ad.getMediaContent(), ((MediaView) cover.getChildAt(1)).getMediaContent());
        nativeView.findViewById(R.id.admob_native_btn).performClick();
        assertEquals(asList("loaded", "clicked"), heard);
        nativeAd.renderAdView(root); // a recycled view keeps one MediaView
        // Two children means the container's first child plus one MediaView, the one asserted at
        // index 1 above.
        assertEquals(2, cover.getChildCount());
        // clear is expected to remove the NativeView while the cover container stays under the
        // root's first child.
        nativeAd.clear(root);
        assertNull(root.findViewById(1002));
        assertSame(cover.getParent(), root.getChildAt(0));
    }

    @Test
    public void huaweiNativeFailuresAndErrorCodes() throws Exception {
        String name = "com.mopub.nativeads.HuaweiNative";
        local.put("adLoadCover", null); // no cover, as when the setting is absent
        // No pid is expected to give NETWORK_INVALID_REQUEST. A pid with no ad stored under it
        // gives NETWORK_NO_FILL.
        nativeAd(activity, name, server(), local);
        nativeAd(activity, name, server("pid", "n"), local);
        // An ad with no call to action and no images is expected to be rejected as
        // INVALID_RESPONSE.
        HwAds.putAd("n", new NativeAd("Title", "Text", null, "Source", null, null));
        nativeAd(activity, name, server("pid", "n"), local);
        List<String> expected = new ArrayList<>(asList("failed NETWORK_INVALID_REQUEST", "failed NETWORK_NO_FILL",
                "failed INVALID_RESPONSE"));
        // Native error names differ from the rewarded ones for the same integers. For example, 0
        // here becomes NATIVE_ADAPTER_CONFIGURATION_ERROR rather than INTERNAL_ERROR.
        Object[][] codes = {{0, "NATIVE_ADAPTER_CONFIGURATION_ERROR"}, {1, "INVALID_REQUEST_URL"}, {6, "UNSPECIFIED"}};
        for (Object[] code : codes) {
            HwAds.putAd("n", code[0]);
            nativeAd(activity, name, server("pid", "n"), local);
            expected.add("failed " + code[1]);
        }
        assertEquals(expected, heard);
    }

    @Test
    public void mopubNativeBannerShowsTheAdWithThePrivacyIconInTheAskedCorner() throws Exception {
        // Registers unit "m" with a custom event class and the extras it fills the ad with: title,
        // text and call-to-action text.
        MoPubNative.configure("m", "com.mopub.nativeads.MoPubCustomEventNative", server("title", "Title", "text", "Text", "ctatext", "Open"));
        // Position 3 is expected to put the privacy icon at the bottom-left of the wrapper.
        local.put("adChoicePosition", 3);
        banner(activity, MopubNativeBanner.class.getName(), server("adUnitID", "m"), local);
        FrameLayout wrapper = (FrameLayout) adView;
        assertEquals("Title", text(wrapper, R.id.admob_native_title));
        assertEquals("Open", text(wrapper, R.id.admob_native_btn));
        // The wrapper's child 1 is the privacy icon, and child 0 is the ad view that the click
        // below is sent to.
        ImageView privacy = (ImageView) wrapper.getChildAt(1);
        assertEquals(R.id.admob_native_mopub_privacy_icon, privacy.getId());
        assertNotNull(privacy.getDrawable());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) privacy.getLayoutParams()).gravity);
        wrapper.getChildAt(0).performClick();
        // Without adUnitID the load fails with ADAPTER_CONFIGURATION_ERROR. An unconfigured unit
        // such as "unfilled" gives UNSPECIFIED.
        banner(activity, MopubNativeBanner.class.getName(), server(), local);
        banner(activity, MopubNativeBanner.class.getName(), server("adUnitID", "unfilled"), local);
        assertEquals(asList("loaded", "clicked", "failed ADAPTER_CONFIGURATION_ERROR", "failed UNSPECIFIED"), heard);
    }

    @Test
    public void recommendNativeBannerPromotesAnAppNotInstalledThatATapOpens() throws Exception {
        // Resets the static randomList so that a pick made in an earlier test does not decide what
        // is promoted here.
        TestViews.resetStatic(RecommendNativeBanner.class, "randomList");
        // With this package installed, the test expects the mirror app to be promoted instead.
        installPackage(activity, "com.example.promo.player");
        banner(activity, RecommendNativeBanner.class.getName(), server(), local);
        ViewGroup view = (ViewGroup) adView;
        assertEquals("Screen Mirror", text(view, R.id.admob_native_title));
        view.getChildAt(0).performClick();
        // The tap is expected to start a market details intent for the promoted package, aimed at
        // the com.android.vending package.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.promo.mirror", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        Shadows.shadowOf(activity.getApplication()).checkActivities(true); // no app opens the link
        // The second tap is still expected to be heard as "clicked" even though no activity can
        // open the link.
        view.getChildAt(0).performClick();
        // Once the mirror app is recorded in the history, there is nothing left to promote, so the
        // next load fails with NETWORK_NO_FILL.
        PromoHistory.record(activity, "com.example.promo.mirror", 1);
        banner(activity, RecommendNativeBanner.class.getName(), server(), local);
        assertEquals(asList("loaded", "clicked", "clicked", "failed NETWORK_NO_FILL"), heard);
    }
}
