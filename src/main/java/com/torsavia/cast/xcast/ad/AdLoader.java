package com.torsavia.cast.xcast.ad;

import android.content.Context;

/**
 * Minimal stand-in written by the cast issue until the in-app ads issue lands its own: no
 * interstitial is loaded, so none is ever ready.
 */
public class AdLoader {
    private static final AdLoader INSTANCE = new AdLoader();

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public boolean isReady() {
        return false;
    }
}
