// Stand-in for MoPub SDK's com.mopub.mobileads.CustomEventInterstitial: an interstitial adapter
// that MoPub makes from its class name, loads, shows and invalidates.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }
}
