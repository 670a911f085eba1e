/*
 * Loads and shows a Huawei rewarded video ad for MoPub's rewarded video system, reporting each
 * outcome to MoPubRewardedVideoManager under this class and the placement ID.
 * checkAndInitializeSdk stores the activity and the placement ID from the server extras and
 * initializes the Huawei SDK. loadWithSdkInitialized then relies on that placement ID to create
 * and load a RewardAd. Load results come back through one listener, and open, reward, close and
 * show-failure events through another. The lifecycle listener passes pause and resume on to the
 * ad, and onInvalidate detaches and destroys it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import unnamed.MapUtils;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOULD_REWARD;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.WILL_DISAPPEAR;

@Keep
public class HuaweiRewardedVideo extends CustomEventRewardedVideo {
    private static final String TAG = "HuaweiRewardedVideo";
    /**
     * Resolves to "HuaweiRewardedVideo" and is passed as the adapter name in every log call here.
     */
    private static final String ADAPTER_NAME = HuaweiRewardedVideo.class.getSimpleName();
    /**
     * Key in the server extras under which the Huawei placement ID arrives.
     */
    private static final String PLACEMENT_ID_KEY = "pid";

    // Non-Static Fields
    private Activity mActivity;
    /**
     * Set by checkAndInitializeSdk and used both to create the RewardAd and as the ID in every
     * manager callback.
     */
    private String mPlacementId;
    /**
     * Null until a load starts and set back to null by onInvalidate, so every use checks for null
     * first.
     */
    private RewardAd mRewardAd;

    // Lifecycle Listener for onPause/onResume methods
    private LifecycleListener mLifecycleListener = new
            BaseLifecycleListener() {
                @Override
                public void onPause(@NonNull Activity activity) {
                    super.onPause(activity);

                    // Pause and resume can arrive before any load or after invalidation, hence the
                    // null checks.
                    if (mRewardAd != null) {
                        mRewardAd.pause(activity);
                    }
                }

                @Override
                public void onResume(@NonNull Activity activity) {
                    super.onResume(activity);
                    if (mRewardAd != null) {
                        mRewardAd.resume(activity);
                    }
                }
            };

    /**
     * Passes an empty string as the fallback, so a missing key is caught by the emptiness check in
     * checkAndInitializeSdk.
     */
    private String getServerAdUnitId(@NonNull final Map<String, String> serverExtras) {
        return MapUtils.get(serverExtras, PLACEMENT_ID_KEY, "");
    }

    private String getServerBidPayload(@NonNull final Map<String, String> serverExtras) {
        return MapUtils.get(serverExtras, "adm", "");
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return mLifecycleListener;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
                                            @NonNull final Map<String, Object> localExtras,
                                            @NonNull final Map<String, String> serverExtras) {
        // Kept for showVideo and onInvalidate, which need an Activity after this call returns.
        mActivity = launcherActivity;
        mPlacementId = getServerAdUnitId(serverExtras);
        // TextUtils.isEmpty is true for both null and an empty string, so either case reports a
        // configuration error and returns false.
        if (TextUtils.isEmpty(mPlacementId)) {
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.MISSING_AD_UNIT_ID.getIntCode(),
                    MoPubErrorCode.MISSING_AD_UNIT_ID, "Placement ID is null or empty.");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(HuaweiRewardedVideo.class, mPlacementId,
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return false;
        }
        // The init result alone decides whether loading may go on; on false the failure is logged
        // and reported as a configuration error.
        if (Huawei.init(launcherActivity)) {
            return true;
        } else {
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.NETWORK_NO_FILL.getIntCode(), "min SDK need >= 19 or no com.huawei.hwid");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(HuaweiRewardedVideo.class,
                    mPlacementId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return false;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) {

        try {
            // Each load builds a new RewardAd on the application context, replacing any earlier
            // one; the result arrives through mRewardAdLoadListener.
            mRewardAd = new RewardAd(activity.getApplicationContext(), mPlacementId);
            mRewardAd.loadAd(new AdParam.Builder().build(), mRewardAdLoadListener);

        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    @Override
    protected String getAdNetworkId() {
        return mPlacementId;
    }

    @Override
    protected boolean hasVideoAvailable() {
        try {
            // Reports false when no ad exists, the ad is not loaded yet, or isLoaded throws.
            return mRewardAd != null && mRewardAd.isLoaded();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return false;
    }

    @Override
    protected void showVideo() {
        // Shows on the activity stored at init; if nothing is ready, a playback error with
        // NETWORK_NO_FILL is reported instead.
        if (hasVideoAvailable()) {
            mRewardAd.show(mActivity, mAdStatusListener);
        } else {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(HuaweiRewardedVideo.class, mPlacementId,
                    MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    protected void onInvalidate() {
        try {
            if (mRewardAd != null) {
                // The listener is detached before destroy, and nulling the field makes
                // hasVideoAvailable return false afterwards.
                mRewardAd.setRewardAdListener(null);
                mRewardAd.destroy(mActivity);
                mRewardAd = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // Rewarded Video Listener
    private RewardAdLoadListener mRewardAdLoadListener = new RewardAdLoadListener() {

        @Override
        public void onRewardedLoaded() {
            super.onRewardedLoaded();
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(HuaweiRewardedVideo.class, mPlacementId);
            MoPubLog.log(LOAD_SUCCESS, ADAPTER_NAME, "Huawei Rewarded Video ad loaded successfully.");
        }

        @Override
        public void onRewardAdFailedToLoad(int errorCode) {
            super.onRewardAdFailedToLoad(errorCode);
            // Huawei.mapErrorCode turns the Huawei code into the MoPubErrorCode passed to the
            // manager; the raw code and its description go only to the log.
            MoPubErrorCode moPubErrorCode = Huawei.mapErrorCode(errorCode);
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(HuaweiRewardedVideo.class, mPlacementId, moPubErrorCode);
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, "Loading/Playing Huawei Rewarded Video creative encountered an error " + errorCode, Huawei.errorDesc(errorCode));
        }
    };

    // Huawei Rewarded Video Ad callbacks
    private RewardAdStatusListener mAdStatusListener = new RewardAdStatusListener() {

        @Override
        public void onRewardAdClosed() {
            super.onRewardAdClosed();
            MoPubRewardedVideoManager.onRewardedVideoClosed(HuaweiRewardedVideo.class, mPlacementId);
            MoPubLog.log(WILL_DISAPPEAR, ADAPTER_NAME, "Huawei rewarded video ad closed.");
        }

        @Override
        public void onRewardAdFailedToShow(int errorCode) {
            super.onRewardAdFailedToShow(errorCode);

            // Every show failure is reported as INTERNAL_ERROR whatever the Huawei code is; that
            // code appears only in the log.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(HuaweiRewardedVideo.class, mPlacementId,
                    MoPubErrorCode.INTERNAL_ERROR);
            MoPubLog.log(SHOW_FAILED, ADAPTER_NAME, "Huawei rewarded video ad show failed.", errorCode);
        }

        @Override
        public void onRewardAdOpened() {
            MoPubLog.log(CUSTOM, ADAPTER_NAME, "Huawei Rewarded Video ad reward started");
            // The ad opening is what MoPub counts as the video having started.
            MoPubRewardedVideoManager.onRewardedVideoStarted(HuaweiRewardedVideo.class, mPlacementId);
        }

        @Override
        public void onRewarded(Reward reward) {
            MoPubLog.log(SHOULD_REWARD, ADAPTER_NAME, "Huawei rewarded video ad is completed, rewards", reward.getName(), reward.getAmount());
            // The reward name and amount from Huawei are passed unchanged into
            // MoPubReward.success.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(HuaweiRewardedVideo.class, mPlacementId,
                    MoPubReward.success(reward.getName(), reward.getAmount()));
        }

    };

}
