// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.reward.RewardAd. A load gets the Reward a
// caller put for the ad id (HwAds.putAd); show() reports opened, rewarded and closed.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

public class RewardAd {
    private final String adId;
    private Reward reward;
    private RewardAdStatusListener statusListener;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        Object ad = HwAds.takeAd(adId);
        reward = ad instanceof Reward ? (Reward) ad : null;
        if (reward != null) {
            listener.onRewardedLoaded();
        } else {
            listener.onRewardAdFailedToLoad(HwAds.errorOf(ad));
        }
    }

    public boolean isLoaded() {
        return reward != null;
    }

    /**
     * Opened, rewarded and closed all fire at once, with no video shown; the real ad grants the
     * reward only after the user has watched it.
     */
    public void show(Activity activity, RewardAdStatusListener listener) {
        statusListener = listener;
        Reward shown = reward;
        reward = null;
        if (shown == null) {
            return;
        }
        statusListener.onRewardAdOpened();
        if (statusListener != null) statusListener.onRewarded(shown);
        if (statusListener != null) statusListener.onRewardAdClosed();
    }

    public void setRewardAdListener(RewardAdStatusListener listener) {
        statusListener = listener;
    }

    /**
     * These do nothing here; the real RewardAd pauses and resumes its playback.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        reward = null;
    }
}
