// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.HwAds. There is no ad server: a load of an
// ad id answers what a caller put for that id (putAd, used once): an ad, or an Integer error
// code; with nothing put it answers no fill (error 3).
package com.huawei.hms.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HwAds {
    public static final int ERROR_NO_FILL = 3;
    private static final Map<String, Object> sAds = new HashMap<>();

    /**
     * Does nothing in this stub, unlike the SDK, which initializes itself here.
     */
    public static void init(Context context) {
    }

    public static void setVideoMuted(boolean muted) {
    }

    /** Stand-in only: the next load of adId gets ad (an Integer is an error code instead). */
    public static synchronized void putAd(String adId, Object ad) {
        sAds.put(adId, ad);
    }

    /** Stand-in only: what the next load of adId gets, or null for no fill. */
    public static synchronized Object takeAd(String adId) {
        return sAds.remove(adId);
    }

    /** Stand-in only: the error code a load answers for what takeAd gave. */
    public static int errorOf(Object ad) {
        return ad instanceof Integer ? (Integer) ad : ERROR_NO_FILL;
    }
}
