// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.NativeAdLoader: a load gets the
// NativeAd a caller put for the ad id (HwAds.putAd), else the error put, else no fill (3).
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

public class NativeAdLoader {
    private final Builder builder;

    private NativeAdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdParam adParam) {
        Object ad = HwAds.takeAd(builder.adId);
        if (ad instanceof NativeAd) {
            ((NativeAd) ad).adListener = builder.adListener;
            if (builder.loadedListener != null) builder.loadedListener.onNativeAdLoaded((NativeAd) ad);
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailed(HwAds.errorOf(ad));
        }
    }

    public static class Builder {
        private final String adId;
        private NativeAd.NativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adId) {
            this.adId = adId;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored here; the real loader applies them to the request.
         */
        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
