/*
 * Loads one interstitial through the HMS ads SDK and shows it at most once. The constructor builds
 * a queue of load attempts from the "splashOrder" config. load() polls that queue, each SDK
 * failure polls the next entry, and an empty queue reports the latest SDK error code to the
 * listener and releases the loader. Closing the shown ad also releases it, and release() tells
 * InterstitialLoaderCache to stop handing out this loader.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.ConfigUtils;
import unnamed.Preferences;

public class InterstitialLoader {
    private String adId = "YOUR_HUAWEI_AD_ID";// hms id
    private Queue<Integer> loadOrder;

    private InterstitialAd interstitial;
    private InterstitialListener listener;
    private boolean released;
    private long loadTime;
    private int errorCode;

    public interface InterstitialListener {
        void onError(int errorCode);
        void onLoaded();
        void onOpened();
        void onClosed();
    }

    /**
     * Each "h" in the comma list adds one attempt: "h,x,h" gives two. A missing config, or one
     * with no "h", falls back to a single attempt.
     */
    InterstitialLoader() {

        String config = ConfigUtils.getString("splashOrder", null);
        if (config != null) {
            String[] orders = config.split(",");
            loadOrder = new LinkedList<>();
            for (String order : orders) {
                if ("h".equals(order)) {
                    loadOrder.add(3);
                }
            }
        }

        // The config value replaces the built-in ID only when it is present.
        adId = ConfigUtils.getString("splashHuaWeiID", adId);

        if (loadOrder == null || loadOrder.isEmpty()) {
            loadOrder = new LinkedList<>();
            loadOrder.add(3);
        }
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        loadNext(context);
    }

    private void loadNext(Context context) {
        Integer next = loadOrder.poll();
        // errorCode holds the code from the latest onAdFailed, or 0 if no attempt has failed.
        if (next == null) {
            onFailed(errorCode);
        } else if (next == 3) {
            loadInterstitial(context);

        } else {
            loadNext(context);
        }
    }

    public void show() {
        // The timestamp is written on every call, even when no ad is ready to show.
        Preferences.putLong("QUQA7jhq", System.currentTimeMillis());

        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void release() {
        released = true;
        listener = null;
        detachListener();
        // Once the queue is cleared, any later loadNext finds it empty and reports failure instead
        // of starting another request.
        loadOrder.clear();
        InterstitialLoaderCache.getInstance().onReleased(this);
    }

    public boolean isReady() {
        return interstitial != null && interstitial.isLoaded();
    }

    public boolean isExpired() {
        // True 30 minutes after onLoaded; a loader that never loaded is not expired.
        return loadTime > 0 && (System.currentTimeMillis() - loadTime) > 1000 * 60 * 30;
    }

    public boolean isReleased() {
        return released;
    }


    private void onLoaded() {
        loadTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onLoaded();
        }
    }

    private void onFailed(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
        release();
    }

    private void loadInterstitial(final Context context) {
        // Returns without any listener callback in this case.
        if (context == null || released) {
            return;
        }

        try {
            interstitial = new InterstitialAd(context);
            interstitial.setAdId(adId);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailed(int error) {
                    errorCode = error;
                    super.onAdFailed(error);
                    // The failed ad object is dropped before the next attempt builds a new one.
                    detachListener();
                    loadNext(context);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    onLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        listener.onOpened();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onClosed();
                    }
                    // Releasing after close stops the cache from reusing an ad that has already
                    // been shown.
                    release();
                }
            });
            interstitial.loadAd(new AdParam.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            loadNext(context);
        }
    }

    private void detachListener() {
        if (interstitial != null) {
            // Unhooks the callbacks so a dropped ad can no longer reach this loader's listener.
            interstitial.setAdListener(null);
            interstitial = null;
        }
    }

}
