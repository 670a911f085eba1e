/*
 * A single Robolectric test that drives MoPub custom event adapters the way MoPub's mediation
 * would: each adapter is built by reflection from its class name and loaded with a listener from
 * this class plus server extras made from key/value pairs, and formats that need it are then
 * shown. Every listener appends a short line to the shared heard list, and print writes that list
 * under the adapter's name and empties it, so each line covers one adapter. adView and nativeAd
 * carry the latest rendered view and native ad between calls. The test asserts nothing; it reports
 * by printing.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.ads.*;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.reward.Reward;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.huaweiads.R;
import com.mopub.nativeads.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;

/**
 * Does MoPub's part for the adapters on the stand-ins: makes each adapter from its class name,
 * loads it with server and local extras (shows it where MoPub would) and prints what its
 * listener heard. Run: mvn -o test -Dtest=AdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    /**
     * Filled by every listener below and emptied by print after each adapter.
     */
    static final List<String> heard = new ArrayList<>();
    /** The last banner or native ad view MoPub got, and the last native ad. */
    static View adView;
    static com.mopub.nativeads.NativeAd nativeAd;

    /**
     * Besides recording the event, a loaded banner's view is kept in adView.
     */
    static final CustomEventBanner.CustomEventBannerListener BANNER = new CustomEventBanner.CustomEventBannerListener() {
        public void onBannerLoaded(View view) { adView = view; heard.add("loaded"); }
        public void onBannerFailed(MoPubErrorCode code) { heard.add("failed " + code); }
        public void onBannerClicked() { heard.add("clicked"); }
        public void onBannerImpression() { heard.add("impression"); }
    };

    static final CustomEventInterstitial.CustomEventInterstitialListener INTERSTITIAL = new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { heard.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode code) { heard.add("failed " + code); }
        public void onInterstitialShown() { heard.add("shown"); }
        public void onInterstitialClicked() { heard.add("clicked"); }
        public void onInterstitialDismissed() { heard.add("dismissed"); }
    };

    /**
     * Lines carry the ad unit id except for playback errors and completion; completion prints the
     * reward's label and amount instead.
     */
    static final MoPubRewardedVideoManager.RewardedVideoListener REWARDED = new MoPubRewardedVideoManager.RewardedVideoListener() {
        public void onRewardedVideoLoadSuccess(String id) { heard.add("loaded " + id); }
        public void onRewardedVideoLoadFailure(String id, MoPubErrorCode code) { heard.add("failed " + id + ": " + code); }
        public void onRewardedVideoStarted(String id) { heard.add("started " + id); }
        public void onRewardedVideoPlaybackError(String id, MoPubErrorCode code) { heard.add("playback error " + code); }
        public void onRewardedVideoCompleted(String id, MoPubReward r) { heard.add("rewarded " + r.getLabel() + " " + r.getAmount()); }
        public void onRewardedVideoClosed(String id) { heard.add("closed " + id); }
    };

    static final MoPubNative.MoPubNativeNetworkListener NATIVE = new MoPubNative.MoPubNativeNetworkListener() {
        public void onNativeLoad(com.mopub.nativeads.NativeAd ad) {
            nativeAd = ad;
            ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                public void onImpression(View view) { heard.add("impression"); }
                public void onClick(View view) { heard.add("clicked"); }
            });
            // adView must already hold a view, as nativeAd sets one, because only its context is
            // taken to create the ad view, which then replaces it.
            adView = ad.createAdView(adView.getContext(), null);
            ad.renderAdView(adView);
            // renderAdView fills the new view from the ad; prepare then hands the view to the ad
            // so its impression and click reach the listener set above.
            ad.prepare(adView);
            heard.add("loaded");
        }
        public void onNativeFail(NativeErrorCode code) { heard.add("failed " + code); }
    };

    static Map<String, String> server(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read two at a time as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and no arguments give an empty map.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    static Object create(String className) throws Exception {
        // Uses the class's no-argument constructor; it must exist and be accessible, or reflection
        // throws.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    static CustomEventBanner banner(Context context, String className, Map<String, String> server, Map<String, Object> local) throws Exception {
        CustomEventBanner banner = (CustomEventBanner) create(className);
        // loadBanner takes local extras before server extras.
        banner.loadBanner(context, BANNER, local, server);
        return banner;
    }

    static CustomEventInterstitial interstitial(Context context, String className, Map<String, String> server) throws Exception {
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create(className);
        interstitial.loadInterstitial(context, INTERSTITIAL, new HashMap<String, Object>(), server);
        return interstitial;
    }

    /** As MoPub loads a rewarded video: the SDK check, then the load. */
    static CustomEventRewardedVideo rewarded(Activity activity, String className, Map<String, String> server) throws Exception {
        // The listener is set before the adapter is created so events during loading are heard.
        MoPubRewardedVideoManager.setListener(REWARDED);
        CustomEventRewardedVideo video = (CustomEventRewardedVideo) create(className);
        // The load runs only when the SDK check returns true; otherwise the adapter comes back
        // without a load call.
        if (video.checkAndInitializeSdk(activity, new HashMap<String, Object>(), server)) {
            video.loadWithSdkInitialized(activity, new HashMap<String, Object>(), server);
        }
        return video;
    }

    /** MoPubNative asks for an ad of a unit that the ad server fills with this custom event. */
    static void nativeAd(Activity activity, String customEvent, Map<String, String> server, Map<String, Object> local) {
        // Registers customEvent and its server extras under "native-unit", the id that the
        // MoPubNative below requests.
        MoPubNative.configure("native-unit", customEvent, server);
        // Only this view's context is used, by onNativeLoad, to create the real ad view.
        adView = new View(activity);
        MoPubNative moPubNative = new MoPubNative(activity, "native-unit", NATIVE);
        // The renderer gets the layout and the view ids into which title, text, call to action,
        // main image and icon are bound.
        moPubNative.registerAdRenderer(new HuaweiNativeAdRenderer(new ViewBinder.Builder(R.layout.native_admob_banner)
                .titleId(R.id.admob_native_title).textId(R.id.admob_native_desc).callToActionId(R.id.admob_native_btn)
                .mainImageId(R.id.admob_native_cover).iconImageId(R.id.admob_native_icon).build()));
        moPubNative.setLocalExtras(local);
        moPubNative.makeRequest(new RequestParameters.Builder().build());
    }

    static void installPackage(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Robolectric's package manager then reports this package as installed.
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** A native ad's image: a 1-pixel PNG file. */
    static Image image(Context context) throws Exception {
        // Written to the cache directory on each call, replacing the previous file, then wrapped
        // as an Image by its file URI.
        File file = new File(context.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC", 0));
        }
        return new Image(Uri.fromFile(file));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void print(String adapter) {
        System.out.println(adapter + " heard: " + heard);
        // Clearing after each print keeps one adapter's events out of the next adapter's line.
        heard.clear();
    }

    @Test
    public void run() throws Exception {
        heard.clear();
        // setup() takes the activity through create, start and resume before any adapter uses it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed once before any adapter runs, so every load below sees the package present.
        installPackage(activity, "com.huawei.hwid");
        String pkg = "com.mopub.mobileads.";
        Map<String, Object> local = new HashMap<>();

        // The pid matches the pid server extra of the load on the next line.
        HwAds.putAd("banner-pid", "A Huawei banner");
        banner(activity, pkg + "HuaweiBanner", server("pid", "banner-pid", "size", "320*50"), local);
        print("HuaweiBanner");

        HwAds.putAd("interstitial-pid", "A Huawei interstitial");
        // Shown right after loading; the latest dialog is then dismissed and the main looper idled
        // so callbacks from the dismissal run before print.
        interstitial(activity, pkg + "HuaweiInterstitial", server("pid", "interstitial-pid")).showInterstitial();
        ShadowDialog.getLatestDialog().dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        print("HuaweiInterstitial");

        for (String name : new String[]{"HuaweiNativeBanner", "HuaweiNativeCard"}) {
            // Each of the two native-banner adapters gets its own ad put under the same pid.
            HwAds.putAd("native-pid", new NativeAd("Cast", "Any video", "Install", "Huawei", Arrays.asList(image(activity)), null));
            banner(activity, pkg + name, server("pid", "native-pid"), local);
            print(name);
        }

        HwAds.putAd("reward-pid", new Reward("coins", 10));
        rewarded(activity, pkg + "HuaweiRewardedVideo", server("pid", "reward-pid")).showVideo();
        print("HuaweiRewardedVideo");

        // Beyond the banner fields, this ad also has a second image, the value 4.5 and two more
        // strings.
        HwAds.putAd("native-pid", new NativeAd("Cast", "Any video", "Install", "Huawei", Arrays.asList(image(activity)), image(activity), 4.5, "AppGallery", "Free"));
        // local is the same map the banners got; this flag was absent during those earlier loads.
        local.put("adLoadCover", true);
        nativeAd(activity, "com.mopub.nativeads.HuaweiNative", server("pid", "native-pid"), local);
        print("HuaweiNative");

        // MopubNativeBanner is given only an adUnitID; that unit is configured here to be filled
        // by MoPubCustomEventNative with a title and call-to-action text.
        MoPubNative.configure("mopub-unit", "com.mopub.nativeads.MoPubCustomEventNative", server("title", "MoPub ad", "ctatext", "Open"));
        banner(activity, pkg + "MopubNativeBanner", server("adUnitID", "mopub-unit"), new HashMap<String, Object>());
        print("MopubNativeBanner");

        // Loaded with empty server and local extras.
        banner(activity, pkg + "RecommendNativeBanner", server(), new HashMap<String, Object>());
        print("RecommendNativeBanner");
    }
}
