/*
 * Reuses all of AdManager's pool logic with its own singleton, so the video-list header ads live
 * in a pool separate from the list-row ads. Only the kind of ad created and the log tag differ.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;

/**
 * The header ad of the video lists: a VideoFolderCard whose container goes into
 * HeaderVideoAdapter.setHeaderView.
 */
public class VideoFolderAdManager extends AdManager {

    private static VideoFolderAdManager instance;

    public static VideoFolderAdManager getInstance() {
        if (instance == null) {
            instance = new VideoFolderAdManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to reach this pool.
     */
    private VideoFolderAdManager() {
    }

    @Override
    protected LoadableAd createAd(Context context, AdLoadListener listener) {
        // Same wiring as AdManager.createAd but with a VideoFolderCard, so load, pollAd and the
        // expiry checks work on cards.
        VideoFolderCard card = new VideoFolderCard(context);
        card.setListener(listener);
        return card;
    }

    @Override
    protected String getTag() {
        return "VideoFolderAd";
    }
}
