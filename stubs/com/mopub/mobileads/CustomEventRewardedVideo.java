// Stand-in for MoPub SDK's com.mopub.mobileads.CustomEventRewardedVideo: a rewarded video adapter;
// it reports to MoPubRewardedVideoManager.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {
    protected abstract LifecycleListener getLifecycleListener();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras);

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras);

    protected abstract String getAdNetworkId();

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract void onInvalidate();
}
