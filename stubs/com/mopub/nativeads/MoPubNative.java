// Stand-in for MoPub SDK's com.mopub.nativeads.MoPubNative: asks for a native ad of one ad unit.
// There is no ad server: a request is filled by the custom event class and server extras a
// caller configured for that ad unit (configure), and gets NETWORK_NO_FILL otherwise. The ad goes
// to the first registered renderer that supports it.
package com.mopub.nativeads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private static final Map<String, String> sCustomEvents = new HashMap<>();
    private static final Map<String, Map<String, String>> sServerExtras = new HashMap<>();

    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private Map<String, Object> localExtras = new HashMap<>();

    /** What the ad server would answer for this ad unit: the adapter's class name and its server extras. */
    public static void configure(String adUnitId, String customEventClassName, Map<String, String> serverExtras) {
        sCustomEvents.put(adUnitId, customEventClassName);
        sServerExtras.put(adUnitId, new HashMap<>(serverExtras));
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = new HashMap<>(localExtras);
    }

    public void makeRequest(RequestParameters requestParameters) {
        String className = sCustomEvents.get(adUnitId);
        if (className == null) {
            fail(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        CustomEventNative customEvent;
        try {
            customEvent = Class.forName(className).asSubclass(CustomEventNative.class).newInstance();
        } catch (Exception e) {
            fail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        customEvent.loadNativeAd(context, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                if (listener == null) {
                    nativeAd.destroy();
                    return;
                }
                for (MoPubAdRenderer renderer : renderers) {
                    if (renderer.supports(nativeAd)) {
                        listener.onNativeLoad(new NativeAd(renderer, nativeAd));
                        return;
                    }
                }
                fail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                fail(errorCode);
            }
        }, new HashMap<>(localExtras), new HashMap<>(sServerExtras.get(adUnitId)));
    }

    private void fail(NativeErrorCode errorCode) {
        if (listener != null) {
            listener.onNativeFail(errorCode);
        }
    }

    public void destroy() {
        listener = null;
        renderers.clear();
    }
}
