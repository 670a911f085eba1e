package com.torsavia.cast.xcast.ad;

/**
 * Tells an AdManager that one of its ads has loaded.
 */
public interface AdLoadListener<T> {
    /**
     * Called once per successful load, with the ad that loaded.
     */
    void onLoaded(T ad);
}
