/*
 * Requests a single native ad for adUnitId and turns it into a ready view for its
 * NativeAdListener. load builds a MoPubNative with two renderers that share the same view ids. It
 * asks for title, text, icon and call-to-action assets, adds the main image when loadCover is set,
 * and passes loadCover along as a local extra. onNativeLoad builds, renders and prepares the view
 * and hands it over, or hands over null if any step threw; failures and clicks are passed on as
 * well. destroy tears down both the request and the ad and drops the listener, so later callbacks
 * reach no one.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.view.View;

import com.torsavia.cast.xcast.R;
import com.mopub.common.util.Views;
import com.mopub.nativeads.HuaweiNativeAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import unnamed.NativeAdListener;

/**
 * Loads one native ad through MoPubNative: a MoPub ad is drawn into layoutId by the static
 * renderer, a Huawei ad into fanLayoutId by the Huawei renderer; the view goes to the listener.
 */
public class NativeAdLoader implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

    private final String adUnitId;
    /**
     * Adds the main image asset, the cover view binding and the adLoadCover extra.
     */
    private final boolean loadCover;
    private final int layoutId;
    private final int fanLayoutId;
    private NativeAdListener listener;
    private MoPubNative moPubNative;
    /**
     * Set only in onNativeLoad and kept so destroy can end it.
     */
    private NativeAd nativeAd;
    private View adView;
    /**
     * Stored by load and used by onNativeLoad to inflate the view. It is null before load runs.
     */
    private Context context;

    public NativeAdLoader(String adUnitId, boolean loadCover, int layoutId, int fanLayoutId) {
        this.adUnitId = adUnitId;
        this.loadCover = loadCover;
        this.layoutId = layoutId;
        this.fanLayoutId = fanLayoutId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        this.context = context;
        // EnumSet.of returns a mutable set, so the cover asset can be added below.
        EnumSet<RequestParameters.NativeAdAsset> assets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        if (loadCover) {
            assets.add(RequestParameters.NativeAdAsset.MAIN_IMAGE);
        }
        moPubNative = new MoPubNative(context, adUnitId, this);
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder(layoutId).build()));
        // The second renderer's layout also binds an ad-choices container.
        moPubNative.registerAdRenderer(new HuaweiNativeAdRenderer(viewBinder(fanLayoutId)
                .addExtra(HuaweiNativeAdRenderer.VIEW_BINDER_KEY_AD_CHOICES_ICON_CONTAINER, R.id.ad_choices_container)
                .build()));
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adLoadCover", loadCover);
        moPubNative.setLocalExtras(localExtras);
        moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(assets).build());
    }

    private ViewBinder.Builder viewBinder(int layout) {
        ViewBinder.Builder builder = new ViewBinder.Builder(layout)
                .titleId(R.id.admob_native_title)
                .textId(R.id.admob_native_desc)
                .callToActionId(R.id.admob_native_btn)
                .iconImageId(R.id.admob_native_icon)
                .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon);
        // The cover view id is bound only when a cover is requested.
        return loadCover ? builder.mainImageId(R.id.admob_native_cover) : builder;
    }

    /** Ends the request and the ad; with removeView the ad's view also leaves its parent. */
    public void destroy(boolean removeView) {
        if (removeView) {
            // Detaches the view from its parent before the reference is dropped.
            Views.removeFromParent(adView);
        }
        adView = null;
        listener = null;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
    }

    @Override
    public void onNativeLoad(NativeAd ad) {
        nativeAd = ad;
        // Registered so that clicks on the ad reach onClick.
        ad.setMoPubNativeEventListener(this);
        View view = null;
        try {
            // Creates the view from the renderer's layout, fills in the assets, then prepares the
            // view for tracking, in that order.
            view = ad.createAdView(context, null);
            ad.renderAdView(view);
            ad.prepare(view);
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        // Kept so that destroy can remove the view from its parent.
        adView = view;
        if (listener != null) {
            listener.onViewLoaded(view);
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // Without a listener, either never set or dropped by destroy, the failure goes nowhere.
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Override
    public void onImpression(View view) {
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick();
        }
    }
}
