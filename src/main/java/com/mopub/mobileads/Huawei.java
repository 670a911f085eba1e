/*
 * Collects static helpers the Huawei banner and interstitial adapters call: a guarded setup of the
 * ads SDK that gates every load, conversions from the SDK's integer error codes to MoPub error
 * enums, a lookup from a size string to a BannerAdSize, and a text description of an error code
 * for log lines. The only state is the sInit flag, which init sets once setup succeeds so that
 * later calls skip the setup.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.openalliance.ad.inter.HiAd;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.PackageUtils;

/**
 * Static helpers shared by the Huawei ad adapters: one-time SDK setup,
 * error-code mapping, banner size lookup and log text.
 */
public class Huawei {
    /**
     * Set only after all four setup calls in init finish without throwing; a throw leaves it
     * false, so the next init call retries the whole setup.
     */
    private static boolean sInit;

    private Huawei() {
    }

    public static boolean init(Context context) {
        // Returns false without touching the SDK when the API level is below KITKAT (19) or
        // PackageUtils reports com.huawei.hwid as missing; both adapters treat false as
        // ADAPTER_CONFIGURATION_ERROR.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !PackageUtils.isPackageInstalled(context, "com.huawei.hwid")) {
            return false;
        }
        if (!sInit) {
            try {
                // Each setup call receives the application context rather than the caller's
                // context.
                HwAds.init(context.getApplicationContext());
                HwAds.setVideoMuted(true);
                HiAd.getInstance(context.getApplicationContext()).initLog(true, Log.INFO);
                HiAd.getInstance(context.getApplicationContext()).enableUserInfo(true);
                sInit = true;
            }catch (Throwable e){
                // A setup failure is only printed and the method still returns true, so the
                // calling adapter goes on to load.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Maps codes 0 to 7 to fixed MoPub codes: 0 and 1 both give INTERNAL_ERROR, 4 and 5 both give
     * UNSPECIFIED, and any other value, negatives included, falls to NETWORK_NO_FILL.
     */
    public static MoPubErrorCode mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return MoPubErrorCode.INTERNAL_ERROR;
            case 1:
                return MoPubErrorCode.INTERNAL_ERROR;
            case 2:
                return MoPubErrorCode.NETWORK_INVALID_STATE;
            case 3:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case 4:
                return MoPubErrorCode.UNSPECIFIED;
            case 5:
                return MoPubErrorCode.UNSPECIFIED;
            case 6:
                return MoPubErrorCode.EXPIRED;
            case 7:
                return MoPubErrorCode.CANCELLED;
            default:
                return MoPubErrorCode.NETWORK_NO_FILL;
        }
    }

    /**
     * Same idea for native ads, but only 0 to 3 get distinct codes; 4, 5 and every other value
     * return UNSPECIFIED.
     */
    public static NativeErrorCode mapNativeErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR;
            case 1:
                return NativeErrorCode.INVALID_REQUEST_URL;
            case 2:
                return NativeErrorCode.NETWORK_INVALID_STATE;
            case 3:
                return NativeErrorCode.NETWORK_NO_FILL;
            case 4:
                return NativeErrorCode.UNSPECIFIED;
            case 5:
                return NativeErrorCode.UNSPECIFIED;
            default:
                return NativeErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Matching is exact and case-sensitive, a null argument throws NullPointerException from the
     * string switch, and any unmatched string keeps the 360*57 default.
     */
    public static BannerAdSize getBannerAdSize(String size) {
        BannerAdSize bannerAdSize = BannerAdSize.BANNER_SIZE_360_57;
        switch (size) {
            case "smart":
                bannerAdSize = BannerAdSize.BANNER_SIZE_SMART;
                break;
            case "320*50":
                bannerAdSize = BannerAdSize.BANNER_SIZE_320_50;
                break;
            case "320*100":
                bannerAdSize = BannerAdSize.BANNER_SIZE_320_100;
                break;
            case "300*250":
            // Both strings fall through to the same 300*250 size.
            case "320*250":
                bannerAdSize = BannerAdSize.BANNER_SIZE_300_250;
                break;
            case "360*57":
                bannerAdSize = BannerAdSize.BANNER_SIZE_360_57;

                break;
            case "360*144":
                bannerAdSize = BannerAdSize.BANNER_SIZE_360_144;
                break;
        }
        return bannerAdSize;
    }
    /**
     * Returns a fixed Chinese description for codes 0 to 8 and "Unknown" for any other value; the
     * adapters pass it only to log calls, never to MoPub error callbacks.
     */
    public static String errorDesc(int errorCode){
        String msg = "Unknown";
        switch (errorCode){
            case 0: msg = "内部错误";break;
            case 1: msg = "无效的广告请求，如未设置广告位ID、Banner广告尺寸无效等";break;
            case 2: msg = "由于网络连接错误导致广告请求失败";break;
            case 3: msg = "广告请求成功，但是服务器没有返回可用的广告素材";  break;
            case 4: msg = "广告正在请求中，不能重复发起请求"; break;
            case 5: msg = "API版本不在广告服务支持范围内"; break;
            case 6: msg = "横幅广告过期"; break;
            case 7: msg = "横幅广告任务下架"; break;
            case 8: msg = "HMS Core版本过低，不支持设置AppInfo"; break;
        }
        return msg;
    }
}
