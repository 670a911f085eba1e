/*
 * Adapts a Huawei native ad into a MoPub banner. loadBanner checks for a "pid" placement in the
 * server extras and requires Huawei.init to succeed. It then reads the layout id and sizes from
 * the local extras into fields and starts a NativeAdLoader. The loader's callbacks forward load,
 * failure, click and impression events to the listener stored in mBannerListener. On load,
 * getAdView fills the inflated layout from the ad and wraps it in a NativeView, which the listener
 * receives; onInvalidate later detaches that view and destroys the ad. The callbacks read fields
 * that loadBanner writes, so loadBanner must run first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;
import com.mopub.mobileads.huaweiads.R;

import java.util.Map;

import unnamed.AdSize;
import unnamed.DisplayUtils;
import unnamed.MapUtils;
import unnamed.ViewUtils;

@Keep
public class HuaweiNativeBanner extends CustomEventBanner {
    private static final String ADAPTER_NAME = "HuaweiNativeBanner";
    private static final String TAG = "HuaweiNativeBanner";
    private static final String PLACEMENT_ID_KEY = "pid";

    /**
     * Set in loadBanner and used for inflation, for MediaView and NativeView creation and for the
     * dp conversion. It must be assigned before getLocalIconSize runs.
     */
    private Context mContext;
    private CustomEventBannerListener mBannerListener;
    private String mPlacementId;
    private NativeAd mNativeAd;
    private NativeView mNativeView;
    /**
     * Default sizes that loadBanner overwrites from the local extras. MATCH_PARENT and
     * WRAP_CONTENT are the negative layout constants -1 and -2, which addView accepts as
     * dimensions.
     */
    private AdSize mLayoutSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private AdSize mIconSize = new AdSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private int mLayoutId = R.layout.native_admob_banner;

    /**
     * The "" passed as MapUtils.get's fallback lets loadBanner's TextUtils.isEmpty check reject
     * both an absent and a blank placement id.
     */
    private String getServerAdUnitId(Map<String, String> serverExtras) {
        //noinspection ConstantConditions
        return MapUtils.get(serverExtras, PLACEMENT_ID_KEY, "");
    }

    private String getServerBidPayload(Map<String, String> serverExtras) {
        return MapUtils.get(serverExtras, "adm", "");
    }

    private int getLocalLayoutId(Map<String, Object> localExtras) {
        // The cast assumes the caller stores an Integer under this key; any other type throws
        // ClassCastException, which loadBanner's catch reports to the listener as a failure.
        return (Integer) MapUtils.get(localExtras, "huaweiLayoutId", R.layout.native_admob_banner);
    }

    /**
     * Both dimensions fall back to MATCH_PARENT. A value that is not an Integer throws
     * ClassCastException, which loadBanner catches and reports as INTERNAL_ERROR.
     */
    private AdSize getLocalLayoutSize(Map<String, Object> localExtras) {
        int width = (Integer) MapUtils.get(localExtras, "adWidth", ViewGroup.LayoutParams.MATCH_PARENT);
        int height = (Integer) MapUtils.get(localExtras, "adHeight", ViewGroup.LayoutParams.MATCH_PARENT);
        return new AdSize(width, height);
    }

    private AdSize getLocalIconSize(Map<String, Object> localExtras) {
        int width = (Integer) MapUtils.get(localExtras, "adIconWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = (Integer) MapUtils.get(localExtras, "adIconHeight", ViewGroup.LayoutParams.MATCH_PARENT);
        // Any negative height becomes 50dp in pixels, including the MATCH_PARENT default. For
        // example, with no "adIconHeight" the height is -1 and gets replaced, while the width
        // stays WRAP_CONTENT (-2) because only the height is checked.
        if (height < 0) {
            height = DisplayUtils.dpToPx(mContext, 50.0F);
        }
        return new AdSize(width, height);
    }

    // Inflates the native ad template layout
    private View inflateLayout() {
        try {
            // With a null root and attachToRoot false, the layout's root comes back detached, so
            // getAdView can add it to a NativeView. A bad resource id from the local extras lands
            // in the catch and yields null.
            return LayoutInflater.from(mContext).inflate(mLayoutId, null, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no ad is stored, when inflation fails, or when any step throws. A missing
     * ad_icon_container id, for example, makes addView throw NullPointerException. The load
     * callback turns null into INTERNAL_ERROR.
     */
    private View getAdView() {
        if (mNativeAd == null) {
            return null;
        }
        View headerView = inflateLayout();
        if (headerView == null) {
            return null;
        }
        try {
            TextView title = headerView.findViewById(R.id.admob_native_title);
            TextView desc = headerView.findViewById(R.id.admob_native_desc);
            View btn = headerView.findViewById(R.id.admob_native_btn);
            View adSign = headerView.findViewById(R.id.admob_native_ad_sign);
            ViewGroup iconContainer = headerView.findViewById(R.id.ad_icon_container);
            // create MediaView object
            MediaView mediaView = new MediaView(mContext);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            // The media view is sized by mIconSize, which by default is WRAP_CONTENT wide and 50dp
            // tall after getLocalIconSize.
            iconContainer.addView(mediaView, mIconSize.getWidth(), mIconSize.getHeight());
            mNativeView = new NativeView(mContext);
            // The inflated layout fills the NativeView's width and wraps its height.
            mNativeView.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each text asset is registered with the NativeView and filled only when the ad
            // provides it. Otherwise the view is set to GONE so the empty slot takes no space.
            if (null != mNativeAd.getAdSource()) {
                mNativeView.setTitleView(title);
                title.setText(mNativeAd.getAdSource());
            } else {
                ViewUtils.setVisibility(title, View.GONE);
            }
            if (null != mNativeAd.getTitle()) {
                mNativeView.setDescriptionView(desc);
                desc.setText(mNativeAd.getTitle());
            } else {
                ViewUtils.setVisibility(desc, View.GONE);
            }
            if (null != mNativeAd.getCallToAction()) {
                mNativeView.setCallToActionView(btn);
                // The call-to-action view may be any View: it is registered either way, but gets
                // text only when it is a TextView.
                if (btn instanceof TextView) {
                    ((TextView) btn).setText(mNativeAd.getCallToAction());
                }
            } else {
                ViewUtils.setVisibility(btn, View.GONE);
            }
            ViewUtils.setVisibility(adSign, View.VISIBLE);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            mNativeView.setMediaView(mediaView);
            // Called last, after every asset view and the media view are registered. The view is
            // also kept in mNativeView so onInvalidate can detach it.
            mNativeView.setNativeAd(mNativeAd);
            return mNativeView;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missing placement and failed init are reported synchronously before any request. Anything
     * thrown during setup becomes INTERNAL_ERROR. Otherwise the method returns after loadAd, and
     * the outcome arrives later through the loader callbacks.
     */
    @Override
    protected void loadBanner(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras,
                              final Map<String, String> serverExtras) {
        mContext = context;
        mBannerListener = customEventBannerListener;

        if (TextUtils.isEmpty(getServerAdUnitId(serverExtras))) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.MISSING_AD_UNIT_ID.getIntCode(), MoPubErrorCode.MISSING_AD_UNIT_ID);
            mBannerListener.onBannerFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }

        if (!Huawei.init(mContext)) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.NETWORK_NO_FILL.getIntCode(), "min SDK need >= 19 or no com.huawei.hwid");
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        try {
            // Runs after mContext is assigned above, because getLocalIconSize needs the context
            // for its dp conversion.
            mLayoutId = getLocalLayoutId(localExtras);
            mIconSize = getLocalIconSize(localExtras);
            mLayoutSize = getLocalLayoutSize(localExtras);
            mPlacementId = getServerAdUnitId(serverExtras);

            // The loader gets the application context, while mContext itself stays the caller's
            // context for building views.
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(mContext.getApplicationContext(), mPlacementId);
            NativeAdLoader adLoader = builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Called when an ad is successfully loaded.
                    mNativeAd = nativeAd;
                    // The ad is stored first because getAdView reads it from mNativeAd rather than
                    // from a parameter.
                    View adView = getAdView();
                    if (adView != null) {
                        mBannerListener.onBannerLoaded(adView);
                        MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
                    } else {
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            }).setAdListener(new AdListener() {
                @Override
                public void onAdFailed(int errorCode) {
                    // Called when an ad fails to be loaded.
                    super.onAdFailed(errorCode);
                    // Every Huawei error code is reported to MoPub as NETWORK_NO_FILL; the numeric
                    // code and the Huawei.errorDesc text appear only in the log.
                    mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, "Huawei native banner ad failed to load, errorCode" + errorCode, Huawei.errorDesc(errorCode));
                }

                @Override
                public void onAdClicked() {
                    // Called when an ad is clicked.
                    super.onAdClicked();
                    mBannerListener.onBannerClicked();
                    MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME, "Huawei native ad clicked");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    mBannerListener.onBannerImpression();
                    MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME, "Huawei native banner impression");
                }
            }).build();

            // Call the loadAd method to load an ad.
            adLoader.loadAd(new AdParam.Builder().build());
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Detaches the view before destroying the ad, and nulls both fields so a repeated call does
     * nothing. Exceptions are printed and swallowed.
     */
    @Override
    protected void onInvalidate() {
        try {
            if (null != mNativeView) {
                Views.removeFromParent(mNativeView);
                mNativeView = null;
            }
            if (null != mNativeAd) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
