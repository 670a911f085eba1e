package com.torsavia.cast.xcast.ad;

import android.content.Context;

import unnamed.PurchaseEntitlements;

/**
 * The cast control screen's interstitial: init asks InterstitialLoaderCache for its one loader (a
 * live one is reused, so an ad loaded on an earlier visit is ready now).
 */
public class AdLoader {
    private static AdLoader instance;

    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    private InterstitialLoader loader;

    private AdLoader() {
    }

    public void init(Context context) {
        if (PurchaseEntitlements.showAds()) {
            // Passes no listener, so this holder gets no ad events. When ads are off, the loader
            // is left as it was.
            loader = InterstitialLoaderCache.getInstance().request(context, null);
        }
    }

    public boolean isReady() {
        // Ads are checked again on each call, so turning them off hides a loaded ad. A released
        // loader is never ready.
        return PurchaseEntitlements.showAds() && loader != null && !loader.isReleased() && loader.isReady();
    }

    InterstitialLoader getLoader() {
        return loader;
    }
}
