// Stand-in for MoPub SDK's com.mopub.mobileads.MoPubRewardedVideoManager: rewarded video adapters
// report here; each report reaches the listener a caller set.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

/**
 * Report calls here ignore the customEvent class and hand the adNetworkId straight to the one
 * listener, whereas MoPub's manager uses the adapter class and network id to find the ad unit ids
 * it reports to.
 */
public class MoPubRewardedVideoManager {
    private static RewardedVideoListener sListener;

    public interface RewardedVideoListener {
        void onRewardedVideoLoadSuccess(String adNetworkId);

        void onRewardedVideoLoadFailure(String adNetworkId, MoPubErrorCode errorCode);

        void onRewardedVideoStarted(String adNetworkId);

        void onRewardedVideoPlaybackError(String adNetworkId, MoPubErrorCode errorCode);

        void onRewardedVideoCompleted(String adNetworkId, MoPubReward reward);

        void onRewardedVideoClosed(String adNetworkId);
    }

    public static void setListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEvent, String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoLoadSuccess(adNetworkId);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEvent, String adNetworkId, MoPubErrorCode errorCode) {
        if (sListener != null) sListener.onRewardedVideoLoadFailure(adNetworkId, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEvent, String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoStarted(adNetworkId);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEvent, String adNetworkId, MoPubErrorCode errorCode) {
        if (sListener != null) sListener.onRewardedVideoPlaybackError(adNetworkId, errorCode);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEvent, String adNetworkId, MoPubReward reward) {
        if (sListener != null) sListener.onRewardedVideoCompleted(adNetworkId, reward);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEvent, String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoClosed(adNetworkId);
    }
}
