package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.reward.Reward;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.huaweiads.R;
import com.mopub.nativeads.HuaweiNativeAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does MoPub's part for the adapters on the stand-ins: makes each adapter from its class name,
 * loads it with server and local extras (and shows it where MoPub would), and prints what its
 * listener heard. Run: mvn -o test -Dtest=AdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    /** What the listeners heard, in order. */
    static final List<String> heard = new ArrayList<>();
    /** The last banner view or native ad view MoPub was given. */
    static View adView;
    static com.mopub.nativeads.NativeAd nativeAd;

    static final CustomEventBanner.CustomEventBannerListener BANNER = new CustomEventBanner.CustomEventBannerListener() {
        public void onBannerLoaded(View bannerView) { adView = bannerView; heard.add("loaded"); }
        public void onBannerFailed(MoPubErrorCode errorCode) { heard.add("failed " + errorCode); }
        public void onBannerClicked() { heard.add("clicked"); }
        public void onBannerImpression() { heard.add("impression"); }
        public void onBannerExpanded() { heard.add("expanded"); }
    };

    static final CustomEventInterstitial.CustomEventInterstitialListener INTERSTITIAL = new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { heard.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode errorCode) { heard.add("failed " + errorCode); }
        public void onInterstitialShown() { heard.add("shown"); }
        public void onInterstitialClicked() { heard.add("clicked"); }
        public void onInterstitialDismissed() { heard.add("dismissed"); }
    };

    static final MoPubRewardedVideoManager.RewardedVideoListener REWARDED = new MoPubRewardedVideoManager.RewardedVideoListener() {
        public void onRewardedVideoLoadSuccess(String id) { heard.add("loaded " + id); }
        public void onRewardedVideoLoadFailure(String id, MoPubErrorCode errorCode) { heard.add("failed " + errorCode); }
        public void onRewardedVideoStarted(String id) { heard.add("started " + id); }
        public void onRewardedVideoPlaybackError(String id, MoPubErrorCode errorCode) { heard.add("playback error " + errorCode); }
        public void onRewardedVideoCompleted(String id, MoPubReward reward) { heard.add("rewarded " + reward.getLabel() + " " + reward.getAmount()); }
        public void onRewardedVideoClosed(String id) { heard.add("closed " + id); }
    };

    static final MoPubNative.MoPubNativeNetworkListener NATIVE = new MoPubNative.MoPubNativeNetworkListener() {
        public void onNativeLoad(com.mopub.nativeads.NativeAd ad) {
            nativeAd = ad;
            adView = ad.createAdView(adView.getContext(), null);
            ad.renderAdView(adView);
            ad.prepare(adView);
            heard.add("loaded");
        }
        public void onNativeFail(NativeErrorCode errorCode) { heard.add("failed " + errorCode); }
    };

    static Map<String, String> server(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    static CustomEventBanner banner(Context context, String className, Map<String, String> server, Map<String, Object> local) throws Exception {
        CustomEventBanner banner = (CustomEventBanner) create(className);
        banner.loadBanner(context, BANNER, local, server);
        return banner;
    }

    static CustomEventInterstitial interstitial(Context context, String className, Map<String, String> server) throws Exception {
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create(className);
        interstitial.loadInterstitial(context, INTERSTITIAL, new HashMap<String, Object>(), server);
        return interstitial;
    }

    /** Loads a rewarded video as MoPub does: SDK check first, then the load; shows it when available. */
    static CustomEventRewardedVideo rewarded(Activity activity, String className, Map<String, String> server) throws Exception {
        MoPubRewardedVideoManager.setListener(REWARDED);
        CustomEventRewardedVideo video = (CustomEventRewardedVideo) create(className);
        Map<String, Object> local = new HashMap<>();
        if (video.checkAndInitializeSdk(activity, local, server)) {
            video.loadWithSdkInitialized(activity, local, server);
        }
        return video;
    }

    /** Asks MoPubNative for an ad of an ad unit configured with the custom event and server extras. */
    static void nativeAd(Activity activity, String customEvent, Map<String, String> server, Map<String, Object> local) {
        MoPubNative.configure("native-unit", customEvent, server);
        adView = new View(activity);
        MoPubNative moPubNative = new MoPubNative(activity, "native-unit", NATIVE);
        moPubNative.registerAdRenderer(new HuaweiNativeAdRenderer(new ViewBinder.Builder(R.layout.native_admob_banner)
                .titleId(R.id.admob_native_title).textId(R.id.admob_native_desc).callToActionId(R.id.admob_native_btn)
                .mainImageId(R.id.admob_native_cover).iconImageId(R.id.admob_native_icon).build()));
        moPubNative.setLocalExtras(local);
        moPubNative.makeRequest(new RequestParameters.Builder().build());
    }

    static void installPackage(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** A small PNG file for a native ad's images. */
    static Image image(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC", 0));
        }
        return new Image(Uri.fromFile(file));
    }

    static void print(String name) {
        System.out.println(name + " heard: " + heard);
        heard.clear();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        installPackage(activity, "com.huawei.hwid");
        Map<String, Object> local = new HashMap<>();

        HwAds.putAd("banner-pid", "A Huawei banner");
        banner(activity, "com.mopub.mobileads.HuaweiBanner", server("pid", "banner-pid", "size", "320*50"), local);
        print("HuaweiBanner");

        HwAds.putAd("interstitial-pid", "A Huawei interstitial");
        interstitial(activity, "com.mopub.mobileads.HuaweiInterstitial", server("pid", "interstitial-pid")).showInterstitial();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        print("HuaweiInterstitial");

        for (String name : new String[]{"HuaweiNativeBanner", "HuaweiNativeCard"}) {
            HwAds.putAd("native-pid", new NativeAd("Cast to TV", "Any video", "Install", "Huawei Ads", Arrays.asList(image(activity)), null));
            banner(activity, "com.mopub.mobileads." + name, server("pid", "native-pid"), local);
            print(name);
        }

        HwAds.putAd("reward-pid", new Reward("coins", 10));
        rewarded(activity, "com.mopub.mobileads.HuaweiRewardedVideo", server("pid", "reward-pid")).showVideo();
        print("HuaweiRewardedVideo");

        HwAds.putAd("native-pid", new NativeAd("Cast to TV", "Any video", "Install", "Huawei Ads", Arrays.asList(image(activity)), image(activity)));
        local.put("adLoadCover", true);
        nativeAd(activity, "com.mopub.nativeads.HuaweiNative", server("pid", "native-pid"), local);
        print("HuaweiNative");

        MoPubNative.configure("mopub-unit", "com.mopub.nativeads.MoPubCustomEventNative", server("title", "MoPub ad", "text", "Its text", "ctatext", "Open"));
        banner(activity, "com.mopub.mobileads.MopubNativeBanner", server("adUnitID", "mopub-unit"), new HashMap<String, Object>());
        print("MopubNativeBanner");

        banner(activity, "com.mopub.mobileads.RecommendNativeBanner", server(), new HashMap<String, Object>());
        print("RecommendNativeBanner");
    }
}
