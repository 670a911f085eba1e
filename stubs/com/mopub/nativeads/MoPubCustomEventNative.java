// Stand-in for MoPub SDK's com.mopub.nativeads.MoPubCustomEventNative: the adapter of MoPub's own
// native ads. Its server extras are the ad response (title, text, ctatext, mainimage, iconimage,
// clk, privacyicon, privacyclkurl); a response with neither title nor text is invalid.
package com.mopub.nativeads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoPubCustomEventNative extends CustomEventNative {
    @Override
    protected void loadNativeAd(Context context, final CustomEventNativeListener listener,
                                Map<String, Object> localExtras, Map<String, String> serverExtras) {
        final StaticNativeAd ad = new StaticNativeAd(serverExtras);
        if (ad.getTitle() == null && ad.getText() == null) {
            listener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
            return;
        }
        List<String> images = new ArrayList<>();
        for (String url : new String[]{ad.getMainImageUrl(), ad.getIconImageUrl(), ad.getPrivacyInformationIconImageUrl()}) {
            if (url != null) images.add(url);
        }
        NativeImageHelper.preCacheImages(context, images, new NativeImageHelper.ImageListener() {
            @Override
            public void onImagesCached() {
                listener.onNativeAdLoaded(ad);
            }

            @Override
            public void onImagesFailedToCache(NativeErrorCode errorCode) {
                listener.onNativeAdFailed(errorCode);
            }
        });
    }
}
