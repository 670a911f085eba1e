package com.torsavia.cast.xcast.ad;

import unnamed.PurchaseEntitlements;

/**
 * Shows the loader that AdLoader holds, through InterstitialLoaderCache; release ends the loader
 * that was shown, so each loader shows at most once.
 */
public class InterstitialManager {
    private static InterstitialManager instance;

    public static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    private InterstitialLoader shown;

    private InterstitialManager() {
    }

    public void show() {
        InterstitialLoader loader = AdLoader.getInstance().getLoader();
        // The same loader is never shown twice; showing again needs AdLoader to hold another.
        if (!PurchaseEntitlements.showAds() || loader == null || loader == shown) {
            return;
        }
        shown = loader;
        InterstitialLoaderCache.getInstance().show();
    }

    public void release() {
        if (shown != null) {
            // Ends the shown loader. AdLoader.init must run again before another show.
            shown.release();
            shown = null;
        }
    }
}
