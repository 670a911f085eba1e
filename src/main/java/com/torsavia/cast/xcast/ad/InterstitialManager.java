package com.torsavia.cast.xcast.ad;

/**
 * Minimal stand-in written by the cast issue until the in-app ads issue lands its own: there is
 * no interstitial to show or release.
 */
public class InterstitialManager {
    private static final InterstitialManager INSTANCE = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return INSTANCE;
    }

    public void show() {
    }

    public void release() {
    }
}
