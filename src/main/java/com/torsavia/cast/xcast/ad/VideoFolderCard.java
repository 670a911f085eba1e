/*
 * Wraps a native ad loader as a card for the video folder list. load() starts the loader, and
 * onViewLoaded keeps the delivered view as the container, stamps loadTime and notifies the
 * listener. loadTime is 0 before a result, a timestamp once loaded, and -1 after an error, release
 * or click. release() keeps the loader, while destroy() also tears it down.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.Analytics;
import unnamed.NativeAdListener;

public class VideoFolderCard implements LoadableAd, NativeAdListener {

    private NativeAdLoader ad;
    private Context context;
    private ViewGroup container = null;
    private long loadTime = 0;
    private AdLoadListener<VideoFolderCard> listener;

    public VideoFolderCard(Context context) {
        this.context = context;
        ad = new NativeAdLoader(
                "YOUR_VIDEO_FOLDER_AD_UNIT_ID",
                false,
                R.layout.video_folder_list_ad,
                R.layout.video_folder_list_ad_fan
        );
        ad.setListener(this);
    }


    @Override
    public boolean release() {
        reset();
        VideoFolderAdManager.getInstance().remove(this);
        listener = null;
        loadTime = -1;
        return false;
    }

    public void destroy() {
        release();
        if (ad != null) {
            ad.destroy(false);
            ad = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return loadTime > 0 && ad != null;
    }

    @Override
    public boolean isExpired() {
        // Expired when failed, or 30 minutes (1,800,000 ms) after loading.
        return hasFailed() || loadTime > 0 && (System.currentTimeMillis() - loadTime) > 1000 * 60 * 30;
    }

    private boolean hasFailed() {
        return loadTime == -1;
    }

    @Override
    public void load() {
        ad.load(context);
    }

    public View getContainer() {
        return container;
    }

    void setListener(AdLoadListener<VideoFolderCard> listener) {
        this.listener = listener;
    }


    private void reset() {
        loadTime = -1;
    }

    @Override
    public void onViewLoaded(View v) {
        if (v == null) {
            onError(null);
            return;
        }
        // The loaded view itself becomes the container; unlike CardAd, no wrapper or margins are
        // added.
        container = (ViewGroup) v;

        loadTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onError(NativeErrorCode errorCode) {
        loadTime = -1;
    }

    @Override
    public void onClick() {
        Analytics.logEvent("video_folder_ad", "Click", "Mopub");
        // Marking the card failed makes isLoaded false and isExpired true before the manager is
        // asked to refresh.
        reset();
        VideoFolderAdManager.getInstance().refresh();
    }


}
