// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.banner.BannerView: a plain FrameLayout that
// keeps what it is given; a loaded ad shows its text, and a tap on it reports clicked and leave.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;

public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize bannerAdSize;
    private AdListener listener;
    private boolean paused;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        bannerAdSize = size;
    }

    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears right away, inside loadAd, about whatever HwAds.putAd left; the real SDK
     * requests the ad from its server and reports later.
     */
    public void loadAd(AdParam adParam) {
        Object ad = HwAds.takeAd(adId);
        if (ad == null || ad instanceof Integer) {
            if (listener != null) listener.onAdFailed(HwAds.errorOf(ad));
            return;
        }
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(String.valueOf(ad));
        addView(text);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdLeave();
            }
        });
        if (listener != null) listener.onAdLoaded();
    }

    /**
     * Only sets the flag that isPaused reads; the real BannerView pauses its ad processing here.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
