/*
 * Keeps at most one InterstitialLoader alive and reuses it across requests. request() returns the
 * current loader with the new listener swapped in. If that loader is released or expired, a fresh
 * one starts loading instead. A released loader clears itself from here through onReleased.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;

public class InterstitialLoaderCache {
    private static InterstitialLoaderCache instance;

    public static InterstitialLoaderCache getInstance() {
        if (instance == null) {
            instance = new InterstitialLoaderCache();
        }
        return instance;
    }

    private InterstitialLoader current;

    private InterstitialLoaderCache() {
    }

    public InterstitialLoader request(Context context, InterstitialLoader.InterstitialListener listener) {

        if (current != null && !current.isReleased()) {
            if (current.isExpired()) {
                // Releasing calls onReleased, which clears current before the new loader replaces
                // it.
                current.release();
            } else {
                current.setListener(listener);
                return current;
            }
        }

        current = new InterstitialLoader();
        current.setListener(listener);
        current.load(context);
        return current;
    }

    public void show() {
        if (current != null) {
            if (current.isExpired()) {
                current.release();
            } else {
                current.show();
            }
        }
    }

    void onReleased(InterstitialLoader loader) {
        // The identity check stops a late release from an old loader dropping a newer one.
        if (current == loader) {
            current = null;
        }
    }
}
