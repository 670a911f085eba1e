// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.NativeView: a plain FrameLayout that
// keeps its asset views and ad. setNativeAd puts the ad's media into the media view, makes a tap
// on any asset view a click, and reports the impression when the view is first attached.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.ChoicesView;

import java.util.HashMap;
import java.util.Map;

public class NativeView extends FrameLayout {
    private final Map<String, View> assetViews = new HashMap<>();
    private MediaView mediaView;
    private NativeAd nativeAd;
    private boolean impressed;

    public NativeView(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
        assetViews.put("title", view);
    }

    public void setDescriptionView(View view) {
        assetViews.put("description", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("callToAction", view);
    }

    public void setImageView(View view) {
        assetViews.put("image", view);
    }

    public void setIconView(View view) {
        assetViews.put("icon", view);
    }

    public void setRatingView(View view) {
        assetViews.put("rating", view);
    }

    public void setPriceView(View view) {
        assetViews.put("price", view);
    }

    public void setMarketView(View view) {
        assetViews.put("market", view);
    }

    public void setChoicesView(ChoicesView view) {
        assetViews.put("choices", view);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
        assetViews.put("media", view);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (mediaView != null) {
            mediaView.setMediaContent(ad.getMediaContent());
        }
        for (View view : assetViews.values()) {
            if (view != null && !(view instanceof ChoicesView)) {
                view.setOnClickListener(v -> {
                    if (nativeAd != null && nativeAd.adListener != null) nativeAd.adListener.onAdClicked();
                });
            }
        }
        // The impression is reported once, when the ad is set on an attached view or when the view
        // is attached; the real NativeView tracks when the ad is actually seen on screen.
        if (isAttachedToWindow()) {
            impress();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        if (!impressed && nativeAd != null && nativeAd.adListener != null) {
            impressed = true;
            nativeAd.adListener.onAdImpression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
