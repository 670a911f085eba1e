/*
 * Shows a Huawei native ad as a MoPub banner card with its media in a large cover area. loadBanner
 * stores the application context and listener, checks for a "pid" placement and for Huawei.init
 * success, reads the layout id and sizes from the local extras, then starts a NativeAdLoader. When
 * an ad arrives, getAdView inflates mLayoutId and places a MediaView at full width in the cover
 * container. It hides the icon container, fills the text views and wraps the result in a
 * NativeView. The listener receives that view on the main thread, either directly or through
 * mHandler. Clicks, impressions and failures come through the loader's AdListener, and
 * onInvalidate detaches the view and destroys the ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HuaweiNativeCard extends CustomEventBanner {
    private static final String ADAPTER_NAME = "HuaweiNativeCard";
    private static final String TAG = "HuaweiNativeCard";
    private static final String PLACEMENT_ID_KEY = "pid";

    /**
     * Holds the application context (see loadBanner). Inflation, MediaView, NativeView and the dp
     * conversion in getLocalIconSize all use it.
     */
    private Context mContext;
    private CustomEventBannerListener mBannerListener;
    private String mPlacementId;
    private NativeAd mNativeAd;
    private NativeView mNativeView;
    /**
     * Set to true by onAdClicked; nothing in this class resets it.
     */
    private boolean mAdClicked = false;
    private AdSize mLayoutSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private AdSize mIconSize = new AdSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private int mLayoutId = R.layout.native_admob_banner;
    /**
     * Bound to the main looper so onBannerLoaded can be delivered on the UI thread when the load
     * callback runs on another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The "" fallback lets loadBanner's TextUtils.isEmpty check treat an absent placement id and
     * an empty one the same way.
     */
    private String getServerAdUnitId(Map<String, String> serverExtras) {
        //noinspection ConstantConditions
        return MapUtils.get(serverExtras, PLACEMENT_ID_KEY, "");
    }

    private String getServerBidPayload(Map<String, String> serverExtras) {
        return MapUtils.get(serverExtras, "adm", "");
    }

    private int getLocalLayoutId(Map<String, Object> localExtras) {
        // This reads the key "LayoutId", which differs from the banner adapter's "huaweiLayoutId".
        // A non-Integer value throws ClassCastException, which loadBanner reports as a failure.
        return (Integer) MapUtils.get(localExtras, "LayoutId", R.layout.native_admob_banner);
    }

    /**
     * Both dimensions fall back to MATCH_PARENT. A value that is not an Integer throws
     * ClassCastException, which loadBanner reports as INTERNAL_ERROR.
     */
    private AdSize getLocalLayoutSize(Map<String, Object> localExtras) {
        int width = (Integer) MapUtils.get(localExtras, "adWidth", ViewGroup.LayoutParams.MATCH_PARENT);
        int height = (Integer) MapUtils.get(localExtras, "adHeight", ViewGroup.LayoutParams.MATCH_PARENT);
        return new AdSize(width, height);
    }

    private AdSize getLocalIconSize(Map<String, Object> localExtras) {
        int width = (Integer) MapUtils.get(localExtras, "adIconWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = (Integer) MapUtils.get(localExtras, "adIconHeight", ViewGroup.LayoutParams.MATCH_PARENT);
        // Any negative height, such as the MATCH_PARENT (-1) default, becomes 50dp converted to
        // pixels. A positive value such as 120 is kept as given, and the width is never adjusted.
        if (height < 0) {
            height = DisplayUtils.dpToPx(mContext, 50.0F);
        }
        return new AdSize(width, height);
    }

    // Inflates the native ad template layout
    private View inflateLayout() {
        try {
            // The root is inflated detached (null parent, attachToRoot false) so getAdView can add
            // it to a NativeView. An invalid layout id from the local extras results in null.
            return LayoutInflater.from(mContext).inflate(mLayoutId, null, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when there is no stored ad, when inflation fails, or when any step throws. For
     * example, a layout without ad_cover_container makes addView throw NullPointerException. The
     * load callback maps null to INTERNAL_ERROR.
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
            ViewGroup coverContainer = headerView.findViewById(R.id.ad_cover_container);
            ViewGroup iconContainer = headerView.findViewById(R.id.ad_icon_container);
            // create MediaView object
            MediaView mediaView = new MediaView(mContext);
            // Unlike the banner variant, the media view goes into the cover container at full
            // width with wrapped height instead of into the icon container.
            coverContainer.addView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mNativeView = new NativeView(mContext);
            // The inflated layout fills the NativeView's width and wraps its height, and the
            // NativeView is kept in mNativeView for onInvalidate.
            mNativeView.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each text asset is registered and filled only when the ad supplies it; otherwise it
            // is set to GONE so it takes no space.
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
                // The call-to-action view is registered whatever its type, but receives text only
                // when it is a TextView.
                if (btn instanceof TextView) {
                    ((TextView) btn).setText(mNativeAd.getCallToAction());
                }
            } else {
                ViewUtils.setVisibility(btn, View.GONE);
            }
            ViewUtils.setVisibility(adSign, View.VISIBLE);
            // The icon container is hidden because the media already appears in the cover
            // container.
            ViewUtils.setVisibility(iconContainer, View.GONE);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            mNativeView.setMediaView(mediaView);
            // Bound last, once all asset views and the media view are registered on the
            // NativeView.
            mNativeView.setNativeAd(mNativeAd);
            return mNativeView;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void loadBanner(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras,
                              final Map<String, String> serverExtras) {
        // The application context is stored and used for views and the loader, while the caller's
        // context is passed only to Huawei.init below.
        mContext = context.getApplicationContext();
        mBannerListener = customEventBannerListener;
        if (TextUtils.isEmpty(getServerAdUnitId(serverExtras))) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.MISSING_AD_UNIT_ID.getIntCode(), MoPubErrorCode.MISSING_AD_UNIT_ID);
            mBannerListener.onBannerFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }

        if (!Huawei.init(context)) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.NETWORK_NO_FILL.getIntCode(), "min SDK need >= 19 or no com.huawei.hwid");
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        try {
            // The getters run after mContext is set above, which getLocalIconSize needs for its dp
            // conversion.
            mLayoutId = getLocalLayoutId(localExtras);
            mIconSize = getLocalIconSize(localExtras);
            mLayoutSize = getLocalLayoutSize(localExtras);
            mPlacementId = getServerAdUnitId(serverExtras);

            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(mContext, mPlacementId);
            NativeAdLoader adLoader = builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Called when an ad is successfully loaded.
                    mNativeAd = nativeAd;
                    final View adView = getAdView();
                    if (adView != null) {
                        // Calls onBannerLoaded directly when already on the main thread; otherwise
                        // posts it through mHandler so the listener always receives the view on
                        // the UI thread.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            mBannerListener.onBannerLoaded(adView);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBannerListener.onBannerLoaded(adView);
                                }
                            });
                        }
                        // Logged before a posted onBannerLoaded actually runs.
                        MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME, "Huawei native card ad load success");
                    } else {
                        // The failure path has no thread check: onBannerFailed runs on whichever
                        // thread delivered the load callback.
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            }).setAdListener(new AdListener() {
                @Override
                public void onAdFailed(int errorCode) {
                    // Called when an ad fails to be loaded.
                    super.onAdFailed(errorCode);
                    // Every Huawei error code reaches MoPub as NETWORK_NO_FILL; the raw code and
                    // the Huawei.errorDesc text go only to the log.
                    mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, "Huawei native card ad failed to load, errorCode" + errorCode, Huawei.errorDesc(errorCode));
                }

                @Override
                public void onAdClicked() {
                    // Called when an ad is clicked.
                    super.onAdClicked();
                    mAdClicked = true;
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
     * Removes the view from its parent before destroying the ad, then nulls both fields so a
     * second call is a no-op. Any exception is printed and swallowed.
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
