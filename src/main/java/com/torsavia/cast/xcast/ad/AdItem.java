/*
 * Wraps one NativeAdLoader as a pooled LoadableAd whose whole state lives in loadTime. It is 0
 * while loading, the load time in milliseconds once a view arrives, and -1 after a failure, a
 * click or a release. The loader's callbacks move it between these states, and the listener set by
 * AdManager.createAd hears of a successful load. release detaches it from AdManager's pool and
 * destroys the loader together with its view; after that, isLoaded is false and isExpired is true.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.view.View;

import com.torsavia.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.Analytics;
import unnamed.NativeAdListener;

/**
 * The native ad row of the bookmark and history lists; one view that the screens share.
 */
public class AdItem implements LoadableAd, NativeAdListener {

    /**
     * Null after release, which is why isLoaded checks it.
     */
    private NativeAdLoader ad;
    private Context context;
    private View adView;
    private long loadTime = 0;
    private AdLoadListener<AdItem> listener;

    public AdItem(Context context) {
        this.context = context;
        ad = new NativeAdLoader(
                "YOUR_LIST_AD_UNIT_ID",
                false,
                R.layout.video_folder_list_ad,
                R.layout.video_folder_list_ad_fan
        );
        ad.setListener(this);
    }

    public View getAdView() {
        return adView;
    }

    void setListener(AdLoadListener<AdItem> listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        ad.load(context);
    }

    @Override
    public boolean isLoaded() {
        return loadTime > 0 && ad != null;
    }

    @Override
    public boolean isExpired() {
        // Expired after a failure, click or release, or 30 minutes (1,800,000 ms) after loading.
        // An ad still loading (0) is neither loaded nor expired.
        return loadTime == -1 || loadTime > 0 && (System.currentTimeMillis() - loadTime) > 1000 * 60 * 30;
    }

    @Override
    public boolean release() {
        AdManager.getInstance().remove(this);
        adView = null;
        listener = null;
        loadTime = -1;
        if (ad != null) {
            // true also removes the ad view from whatever parent holds it.
            ad.destroy(true);
            ad = null;
            return true;
        }
        return false;
    }

    @Override
    public void onViewLoaded(View v) {
        // The loader passes null when building the view failed, so this is handled as an error.
        if (v == null) {
            onError(null);
            return;
        }
        adView = v;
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
        Analytics.logEvent("list_ad", "Click", "Mopub");
        // A clicked ad is used up: it counts as expired and a new one is asked for.
        loadTime = -1;
        AdManager.getInstance().refresh();
    }
}
