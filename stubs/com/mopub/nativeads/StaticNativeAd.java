// Stand-in for MoPub SDK's com.mopub.nativeads.StaticNativeAd: MoPub's own native ad, holding the
// assets of the ad response. A tap on the prepared view is a click and opens the click URL; the
// view's first attach to a window is the impression.
package com.mopub.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Map;

public class StaticNativeAd extends BaseNativeAd {
    private final Map<String, String> assets;
    private boolean impressed;

    StaticNativeAd(Map<String, String> assets) {
        this.assets = assets;
    }

    public String getTitle() {
        return assets.get("title");
    }

    public String getText() {
        return assets.get("text");
    }

    public String getCallToAction() {
        return assets.get("ctatext");
    }

    public String getMainImageUrl() {
        return assets.get("mainimage");
    }

    public String getIconImageUrl() {
        return assets.get("iconimage");
    }

    public String getClickDestinationUrl() {
        return assets.get("clk");
    }

    public String getPrivacyInformationIconImageUrl() {
        return assets.get("privacyicon");
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return assets.get("privacyclkurl");
    }

    @Override
    public void prepare(View view) {
        view.setOnClickListener(v -> {
            notifyAdClicked();
            if (getClickDestinationUrl() != null) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getClickDestinationUrl()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // Here the view's first attach to a window counts as the impression, whereas MoPub's
        // native ad counts one only after the view has been at least half visible for about a
        // second.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!impressed) {
                    impressed = true;
                    notifyAdImpressed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void clear(View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void destroy() {
    }
}
