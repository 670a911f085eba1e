// Stand-in for MoPub SDK's com.mopub.nativeads.NativeAd: a loaded native ad with the renderer that
// supports it; its clicks and impressions reach the event listener.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final MoPubAdRenderer renderer;
    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener listener;
    private View preparedView;

    NativeAd(MoPubAdRenderer renderer, BaseNativeAd baseNativeAd) {
        this.renderer = renderer;
        this.baseNativeAd = baseNativeAd;
        // Impressions and clicks only reach the listener here, whereas MoPub's NativeAd also sends
        // the ad's impression and click tracking URLs.
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (listener != null) listener.onImpression(preparedView);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onClick(preparedView);
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        preparedView = view;
        baseNativeAd.prepare(view);
    }

    public void clear(View view) {
        baseNativeAd.clear(view);
        preparedView = null;
    }

    public void destroy() {
        baseNativeAd.destroy();
    }
}
