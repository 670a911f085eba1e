package com.torsavia.cast.xcast.ad;

/**
 * A screen waiting for an AdManager's next loaded ad.
 */
public interface AdManagerListener<T> {
    /**
     * Called for each ad that loads while the listener is registered.
     */
    void onAdLoaded(T ad);
}
