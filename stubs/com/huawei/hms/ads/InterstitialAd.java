// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.InterstitialAd. show() puts the loaded ad's
// text in a full-screen dialog and reports opened; a tap on it reports clicked and leave and
// closes it; closing reports closed.
package com.huawei.hms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private String adId;
    private AdListener listener;
    private Object ad;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad comes from HwAds.putAd and the listener hears right away, inside loadAd; the real SDK
     * fetches from its ad server and reports later.
     */
    public void loadAd(AdParam adParam) {
        Object taken = HwAds.takeAd(adId);
        ad = taken instanceof Integer ? null : taken;
        if (listener == null) {
            return;
        }
        if (ad != null) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailed(HwAds.errorOf(taken));
        }
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        if (ad == null) {
            return;
        }
        // The ad shows as plain text in a dialog on this context; the real SDK shows its own
        // full-screen ad.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText(String.valueOf(ad));
        ad = null;
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdLeave();
            }
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdClosed();
        });
        dialog.show();
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdImpression();
        }
    }
}
