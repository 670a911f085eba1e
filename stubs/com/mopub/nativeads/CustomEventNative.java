// Stand-in for MoPub SDK's com.mopub.nativeads.CustomEventNative: a native adapter that MoPubNative
// makes from its class name and asks for one ad.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {
    protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras);

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
