package com.torsavia.cast.xcast.ad;

/**
 * An ad that an AdManager keeps in its pool.
 */
public interface LoadableAd {
    /**
     * Starts loading. The result reaches the ad's listener later.
     */
    void load();

    /**
     * True once loaded, until released.
     */
    boolean isLoaded();

    /** A failed ad, or one loaded over 30 minutes ago. */
    boolean isExpired();

    /** Ends the ad's life; true when its native ad was destroyed with it. */
    boolean release();
}
