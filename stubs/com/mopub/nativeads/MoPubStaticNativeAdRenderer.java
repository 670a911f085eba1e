// Stand-in for MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer: draws a StaticNativeAd
// into the views its ViewBinder names.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd ad) {
        // The views named in viewBinder.extras are not filled here, whereas MoPub's renderer also
        // fills them from the ad's extras.
        NativeRendererHelper.addTextView(view.findViewById(viewBinder.titleId), ad.getTitle());
        NativeRendererHelper.addTextView(view.findViewById(viewBinder.textId), ad.getText());
        NativeRendererHelper.addTextView(view.findViewById(viewBinder.callToActionId), ad.getCallToAction());
        NativeImageHelper.loadImageView(ad.getMainImageUrl(), view.findViewById(viewBinder.mainImageId));
        NativeImageHelper.loadImageView(ad.getIconImageUrl(), view.findViewById(viewBinder.iconImageId));
        NativeRendererHelper.addPrivacyInformationIcon(view.findViewById(viewBinder.privacyInformationIconImageId),
                ad.getPrivacyInformationIconImageUrl(), ad.getPrivacyInformationIconClickThroughUrl());
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof StaticNativeAd;
    }
}
