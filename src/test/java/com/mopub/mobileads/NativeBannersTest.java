package com.mopub.mobileads;

import static com.mopub.mobileads.AdapterExample.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.mopub.nativeads.MoPubNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PromoHistory;

/** The banners that show a MoPub native ad and an app of the promotion list. */
@RunWith(RobolectricTestRunner.class)
public class NativeBannersTest {
    private Activity activity;
    private final Map<String, Object> local = new HashMap<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        heard.clear();
    }

    private static String text(ViewGroup root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mopubNativeBannerShowsTheAdWithThePrivacyIconInTheAskedCorner() throws Exception {
        MoPubNative.configure("m", "com.mopub.nativeads.MoPubCustomEventNative",
                server("title", "Title", "text", "Text", "ctatext", "Open"));
        local.put("adChoicePosition", 3);
        banner(activity, MopubNativeBanner.class.getName(), server("adUnitID", "m"), local);
        FrameLayout wrapper = (FrameLayout) adView;
        assertEquals("Title", text(wrapper, R.id.admob_native_title));
        assertEquals("Text", text(wrapper, R.id.admob_native_desc));
        assertEquals("Open", text(wrapper, R.id.admob_native_btn));
        ImageView privacy = (ImageView) wrapper.getChildAt(1);
        assertEquals(R.id.admob_native_mopub_privacy_icon, privacy.getId());
        assertNotNull(privacy.getDrawable());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) privacy.getLayoutParams()).gravity);
        wrapper.getChildAt(0).performClick();
        assertEquals(asList("loaded", "clicked"), heard);
    }

    @Test
    public void mopubNativeBannerFailsWithoutAnAdUnitOrAnAd() throws Exception {
        banner(activity, MopubNativeBanner.class.getName(), server(), local);
        banner(activity, MopubNativeBanner.class.getName(), server("adUnitID", "unfilled"), local);
        assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR", "failed UNSPECIFIED"), heard);
    }

    @Test
    public void recommendNativeBannerPromotesAnAppNotInstalledThatATapOpens() throws Exception {
        Field pool = RecommendNativeBanner.class.getDeclaredField("randomList");
        pool.setAccessible(true);
        ((List<?>) pool.get(null)).clear();
        installPackage(activity, "com.example.promo.player");
        banner(activity, RecommendNativeBanner.class.getName(), server(), local);
        ViewGroup view = (ViewGroup) adView;
        assertEquals("Screen Mirror", text(view, R.id.admob_native_title));
        assertEquals("INSTALL", text(view, R.id.admob_native_btn));
        view.getChildAt(0).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.promo.mirror", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        PromoHistory.record(activity, "com.example.promo.mirror", 1);
        banner(activity, RecommendNativeBanner.class.getName(), server(), local);
        assertEquals(asList("loaded", "clicked", "failed NETWORK_NO_FILL"), heard);
    }
}
