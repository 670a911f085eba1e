/*
 * Serves a MoPub native ad as a banner view for MoPub's banner system. loadBanner reads layout,
 * size, privacy-icon corner and cover options from the local extras and the ad unit ID from the
 * server extras. loadAd then requests the ad with an asset set and ViewBinder that match that
 * layout. When the ad arrives, onNativeLoad builds a FrameLayout holding the inflated layout and a
 * privacy icon. It renders and prepares the ad in that frame and hands the frame to the banner
 * listener. Impressions and clicks are forwarded to the same listener, and onInvalidate detaches
 * the frame and destroys the ad and loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.adbase.R;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

import unnamed.CoverSizeChangeListener;
import unnamed.DisplayUtils;

/**
 * Acts both as the network listener for MoPubNative (load or fail) and as the event listener for
 * the loaded NativeAd (impression and click).
 */
public class MopubNativeBanner extends CustomEventBanner implements com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

    private NativeAd mNativeAd;
    public final static String AD_UNIT_ID_KEY = "adUnitID";
    /**
     * The inflater and the ViewBinder both use this layout, so an override must contain the R.id
     * views bound in loadAd.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * -1 is the default and places the privacy icon top right, the same as 1; see the switch in
     * loadMopubNativeView.
     */
    public int AD_CHOICE_POSITION = -1;
    private CustomEventBannerListener mBannerListener;
    private Context context;
    private MoPubNative moPubNative;

    /**
     * The width matches the parent. The height is set to 50dp when loading begins unless the
     * extras override it.
     */
    private int width = FrameLayout.LayoutParams.MATCH_PARENT;
    private int height = FrameLayout.LayoutParams.MATCH_PARENT;
    /**
     * When true, MAIN_IMAGE is also requested, the cover view is bound, and
     * coverSizeChangeListener is notified after rendering.
     */
    private boolean loadCover = false;
    private String mopubAdId = null;
    private CoverSizeChangeListener coverSizeChangeListener;
    /**
     * The frame handed to onBannerLoaded, rebuilt on each load and removed from its parent in
     * onInvalidate.
     */
    private ViewGroup mNativeAdViewWrapper;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        //得到view的上下文
        this.context = context;
        // Set before checkLocalExtras so that an "adHeight" extra can still replace the 50dp
        // default.
        height = DisplayUtils.dpToPx(context, 50.0F);
        checkLocalExtras(localExtras);

        // Null server extras or a missing or empty "adUnitID" fail at once with a configuration
        // error and no request is made.
        String adId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
        if (TextUtils.isEmpty(adId)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Any Throwable while building or starting the request is reported as NETWORK_NO_FILL.
        try {
            loadAd(context, adId);
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    private void loadAd(Context context, String adId) {
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets;
        ViewBinder viewBinder;
        // Passing this as listener routes the result to onNativeLoad or onNativeFail.
        moPubNative = new MoPubNative(context, adId, this);
        // The two branches differ only in MAIN_IMAGE and the admob_native_cover binding; the other
        // assets and ids are the same.
        if (loadCover) {
            //设置广告所需资产的集合
            desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .mainImageId(R.id.admob_native_cover)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        } else {
            //设置广告所需资产的集合
            desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        }

        //注册一个渲染器
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
        moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(desiredAssets).build());
    }

    @Override
    protected void onInvalidate() {
        // Detaching the frame first takes the ad view off screen before the ad and loader are
        // destroyed.
        Views.removeFromParent(mNativeAdViewWrapper);
        if (mNativeAd != null) {
            //销毁广告.
            mNativeAd.destroy();
        }

        if (moPubNative != null) {
            moPubNative.destroy();
        }
    }

    /**
     * Values are cast without checks, so a value of the wrong type throws ClassCastException, and
     * a null under an int or boolean key throws NullPointerException on unboxing; "mopubLayoutId"
     * takes precedence over "LayoutId".
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("mopubLayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("mopubLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                width = (int) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                height = (int) localExtras.get("adHeight");
            }

            if (localExtras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");
            }

            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (boolean) localExtras.get("adLoadCover");
            }

            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }

            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeChangeListener) localExtras.get("coverSizeListener");
            }
        }
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // Registered before the view is built so that impression and click events reach this
        // class.
        nativeAd.setMoPubNativeEventListener(this);
        mNativeAd = nativeAd;
        // A null view means inflation or building failed and is reported once, as UNSPECIFIED.
        View nativeAdView = loadMopubNativeView();
        if (mBannerListener != null) {
            if (nativeAdView != null) {
                mBannerListener.onBannerLoaded(mNativeAdViewWrapper);
            } else {
                mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    private View loadMopubNativeView() {
        try {
            mNativeAdViewWrapper = new FrameLayout(context);
            View adView = null;
            try {
                //依据给定的布局XML文件，实例化出对应的View(AD)。
                adView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When inflation fails null is returned, and onNativeLoad reports the failure once.
            if (adView == null) {
                return null;
            }

            // The ad sign is shown only if the chosen layout contains that view.
            ImageView adSign = adView.findViewById(R.id.admob_native_ad_sign);
            if (adSign != null) {
                adSign.setVisibility(View.VISIBLE);
            }

            // The inflated layout gets the width and height from the extras, or MATCH_PARENT and
            // 50dp by default.
            mNativeAdViewWrapper.addView(adView, new FrameLayout.LayoutParams(width, height));

            // Given the same ID that the ViewBinder binds as the privacy information icon, so
            // rendering the frame can find it.
            ImageView privacyIconView = new ImageView(context);
            privacyIconView.setId(R.id.admob_native_mopub_privacy_icon);


            // A 30dp square, padded 5dp on every side further down.
            FrameLayout.LayoutParams privacyIconParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 30.0F), DisplayUtils.dpToPx(context, 30.0F));

            // Place the privacy icon in the requested corner; default is top right
            switch (AD_CHOICE_POSITION) {
                // Values outside -1 to 3 match no case and leave the gravity at its
                // FrameLayout.LayoutParams default.
                case -1:
                case 1:
                    privacyIconParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 0:
                    privacyIconParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 2:
                    privacyIconParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 3:
                    privacyIconParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
            }

            int padding = DisplayUtils.dpToPx(context, 5.0F);
            privacyIconView.setPadding(padding, padding, padding, padding);
            mNativeAdViewWrapper.addView(privacyIconView, privacyIconParams);

            // Rendering onto the frame comes after both children are added, so every bound ID can
            // be found inside it.
            mNativeAd.renderAdView(mNativeAdViewWrapper);

            if (loadCover && coverSizeChangeListener != null) {
                ImageView cover = adView.findViewById(R.id.admob_native_cover);
                if (cover != null) {
                    // Called with the cover view and -1 for both size arguments, and only when a
                    // cover was requested and the layout has that view.
                    coverSizeChangeListener.onCoverSizeChanged(cover, -1, -1);
                }
            }

            //使给定的View来代表一个没有附加的NativeAd。
            mNativeAd.prepare(adView);

            return mNativeAdViewWrapper;
        } catch (Exception e) {
            // Any exception while building the view yields null, which onNativeLoad reports as a
            // failure.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED,
                "MopubNativeBanner Native ad failed to load with error:" + errorCode.toString());
        if (mBannerListener != null) {
            // Every native error code is reported to the banner listener as UNSPECIFIED; the
            // specific code is only logged.
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onImpression(View view) {
        if (mBannerListener != null) {
            // Impressions and clicks are forwarded only while a banner listener is set.
            mBannerListener.onBannerImpression();
        }
    }

    @Override
    public void onClick(View view) {
        if (mBannerListener != null) {
            mBannerListener.onBannerClicked();
        }
    }
}
