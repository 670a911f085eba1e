/*
 * Connects HMS native ads to MoPub's native-ad flow. loadNativeAd calls Huawei.init, requires a
 * "pid" server extra, reads the adLoadCover flag, and starts a HuaweiNativeAd, which configures
 * and runs a NativeAdLoader. A returned ad must pass an asset check. Its cover and icon URLs are
 * then pre-cached through NativeImageHelper, and only after that does populateFields copy the
 * assets into the getters and the listener receive onNativeAdLoaded. SDK click and impression
 * callbacks are forwarded to the base class, and SDK errors are translated by
 * Huawei.mapNativeErrorCode.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.mopub.mobileads.Huawei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HuaweiNative extends CustomEventNative {

    /**
     * Local-extras key read by loadAd. A Boolean value sets swapMargins, which clear later passes
     * to HuaweiNativeAdRenderer.unwrapNativeView.
     */
    public static final String KEY_EXPERIMENTAL_EXTRA_SWAP_MARGINS = "swap_margins";
    public static final String KEY_EXTRA_AD_CHOICES_PLACEMENT = "ad_choices_placement";
    public static final String KEY_EXTRA_ORIENTATION_PREFERENCE = "orientation_preference";

    /**
     * Stays false unless the "adLoadCover" extra holds a Boolean.
     */
    private boolean loadCover;

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Huawei.init(context);
        String pid = serverExtras.get("pid");
        // A missing or empty "pid" fails immediately with NETWORK_INVALID_REQUEST.
        if (TextUtils.isEmpty(pid)) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
            return;
        }
        readLoadCover(localExtras);
        // Throwable is caught so that Errors raised by the SDK during setup are also reported, as
        // CONNECTION_ERROR.
        try {
            HuaweiNativeAd nativeAd = new HuaweiNativeAd(customEventNativeListener, loadCover);
            nativeAd.loadAd(context, pid, localExtras);
        } catch (Throwable e) {
            e.printStackTrace();
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
        }
    }

    private void readLoadCover(Map<String, Object> localExtras) {
        if(localExtras != null){
            if(localExtras.get("adLoadCover") instanceof Boolean){
                loadCover = (Boolean)localExtras.get("adLoadCover");
            }
        }
    }

    /**
     * Holds one loaded SDK ad and the asset values copied from it; the renderer reads them through
     * the getters.
     */
    public static class HuaweiNativeAd extends BaseNativeAd {
        private CustomEventNativeListener listener;

        private com.huawei.hms.ads.nativead.NativeAd appInstallAd;

        private String title;
        private String text;
        private String mainImageUrl;
        private String iconImageUrl;
        private String callToAction;
        /**
         * Rating, store and price stay null when the SDK does not return them.
         */
        private Double starRating;
        private String advertiser;
        private String store;
        private String price;
        private boolean swapMargins;

        /**
         * Fixed per ad. It decides whether a main image is required, cached and exposed.
         */
        final boolean loadCover;

        public HuaweiNativeAd(CustomEventNativeListener customEventNativeListener, boolean loadCover) {
            this.listener = customEventNativeListener;
            this.loadCover = loadCover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getMainImageUrl() {
            return mainImageUrl;
        }

        public void setMainImageUrl(String mainImageUrl) {
            this.mainImageUrl = mainImageUrl;
        }

        public String getIconImageUrl() {
            return iconImageUrl;
        }

        public void setIconImageUrl(String iconImageUrl) {
            this.iconImageUrl = iconImageUrl;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public void setCallToAction(String callToAction) {
            this.callToAction = callToAction;
        }

        public Double getStarRating() {
            return starRating;
        }

        public void setStarRating(Double starRating) {
            this.starRating = starRating;
        }

        public String getAdvertiser() {
            return advertiser;
        }

        public void setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
        }

        public String getStore() {
            return store;
        }

        public void setStore(String store) {
            this.store = store;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public boolean shouldSwapMargins() {
            return swapMargins;
        }

        /**
         * Becomes true only once a loaded ad has passed hasRequiredAssets.
         */
        public boolean isNativeAppInstallAd() {
            return appInstallAd != null;
        }


        public com.huawei.hms.ads.nativead.NativeAd getAppInstallAd() {
            return appInstallAd;
        }

        public void loadAd(final Context context, String pid, final Map<String, Object> localExtras) {
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, pid);
            if (localExtras.containsKey(KEY_EXPERIMENTAL_EXTRA_SWAP_MARGINS)) {
                Object obj = localExtras.get(KEY_EXPERIMENTAL_EXTRA_SWAP_MARGINS);
                if (obj instanceof Boolean) {
                    swapMargins = (Boolean) obj;
                }
            }
            NativeAdConfiguration.Builder configBuilder = new NativeAdConfiguration.Builder();
            // When no cover is needed, images are requested as URLs only.
            if (!loadCover) {
                configBuilder.setReturnUrlsForImages(true);
            }
            configBuilder.setRequestMultiImages(false);
            // Applied only when the value is an Integer from 0 to 3, as checked by
            // isValidChoicePosition.
            if (localExtras.containsKey("adChoicePosition") && isValidChoicePosition(localExtras.get("adChoicePosition"))) {
                configBuilder.setChoicesPosition((Integer) localExtras.get("adChoicePosition"));
            }
            configBuilder.setMediaDirection(2);
            NativeAdConfiguration adOptions = configBuilder.build();

            builder.setNativeAdLoadedListener(new com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener() {

                @Override
                public void onNativeAdLoaded(com.huawei.hms.ads.nativead.NativeAd ad) {
                    // An ad lacking assets is reported as INVALID_RESPONSE and is not kept.
                    if (!hasRequiredAssets(ad)) {
                        Log.i("MoPubToAdMobNative", "The Huawei native app install ad is missing one or more required assets, failing request.");
                        listener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
                        return;
                    }
                    // Stored before caching starts, because the preCacheImages callbacks populate
                    // fields from it.
                    appInstallAd = ad;
                    List<Image> imageList = ad.getImages();
                    List<String> imageUrlList = new ArrayList<>();
                    // The cover URL comes first (only with loadCover), then the icon URL. For
                    // example, with loadCover false and an icon present, the list holds one URL.
                    if (loadCover && imageList != null && !imageList.isEmpty()) {
                        imageUrlList.add(imageList.get(0).getUri().toString());
                    }
                    Image icon = ad.getIcon();
                    if (icon != null) {
                        imageUrlList.add(icon.getUri().toString());
                    }
                    preCacheImages(context, imageUrlList);
                }
            }).setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    notifyAdImpressed();
                }

                @Override
                public void onAdFailed(int errorCode) {
                    super.onAdFailed(errorCode);
                    // SDK integer error codes are translated to NativeErrorCode before being
                    // reported.
                    listener.onNativeAdFailed(Huawei.mapNativeErrorCode(errorCode));
                }
            }).setNativeAdOptions(adOptions).build().loadAd(new AdParam.Builder().build());
        }

        /**
         * Returns true if the ad choices placement value provided through the developer
         * defined extras is valid.
         *
         * @param objValue Ad choices placement value provided by the developer.
         * @return True if the provided value is a valid ad choices position.
         */
        private boolean isValidChoicePosition(Object objValue) {
            boolean validChoicePosition = false;
            if (objValue != null && objValue instanceof Integer) {
                Integer adChoicePosition = (Integer) objValue;
                // Exactly 0, 1, 2 and 3 are accepted; any other Integer or non-Integer leaves the
                // SDK's default position.
                if (adChoicePosition == 0
                        || adChoicePosition == 1
                        || adChoicePosition == 3
                        || adChoicePosition == 2) {
                    validChoicePosition = true;
                }
            }
            return validChoicePosition;
        }

        private boolean hasRequiredAssets(com.huawei.hms.ads.nativead.NativeAd ad) {
            // Needs a title or a description, plus a call-to-action. With loadCover, the first
            // image must also exist; the get(0) check runs only on a non-empty list because &&
            // short-circuits.
            boolean result = (ad.getTitle() != null || ad.getDescription() != null)
                    && ad.getCallToAction() != null;
            if (loadCover) {
                result = result && ad.getImages() != null && !ad.getImages().isEmpty();
                result = result && ad.getImages().get(0) != null;
            }
            return result;
        }

        @Override
        public void prepare(View view) {

        }

        @Override
        public void clear(View view) {
            // Reverses the renderer's wrapping with the same swapMargins flag used when the view
            // was wrapped.
            HuaweiNativeAdRenderer.unwrapNativeView(view, shouldSwapMargins());
        }

        @Override
        public void destroy() {
            // Releases the SDK ad; nothing happens if none was loaded.
            if (appInstallAd != null) {
                appInstallAd.destroy();
            }
        }

        private void preCacheImages(Context context, List<String> imageList) {

            // With no URLs to cache, fields are filled and success is reported at once, without
            // NativeImageHelper.
            if (imageList.isEmpty()) {
                if (appInstallAd != null) {
                    populateFields(appInstallAd);
                    listener.onNativeAdLoaded(this);
                }
                return;
            }

            NativeImageHelper.preCacheImages(context, imageList,
                    new NativeImageHelper.ImageListener() {
                        @Override
                        public void onImagesCached() {
                            if (appInstallAd != null) {
                                populateFields(appInstallAd);
                                listener.onNativeAdLoaded(HuaweiNativeAd.this);
                            }
                        }

                        @Override
                        public void onImagesFailedToCache(NativeErrorCode errorCode) {
                            // A caching failure fails the whole ad with the helper's error code.
                            listener.onNativeAdFailed(errorCode);
                        }
                    });
        }

        private void populateFields(com.huawei.hms.ads.nativead.NativeAd appInstallAd) {
            // Indexing the first image relies on hasRequiredAssets having required a non-null
            // first image whenever loadCover is set.
            if (loadCover) {
                setMainImageUrl(appInstallAd.getImages().get(0).getUri().toString());
            }
            Image icon = appInstallAd.getIcon();
            if (icon != null) {
                setIconImageUrl(icon.getUri().toString());
            }
            // The call-to-action is non-null by the asset check, while title and description may
            // each still be null.
            setCallToAction(appInstallAd.getCallToAction().toString());
            setTitle(appInstallAd.getTitle());
            setText(appInstallAd.getDescription());
            if (appInstallAd.getRating() != null) {
                setStarRating(appInstallAd.getRating());
            }
            if (appInstallAd.getMarket() != null) {
                setStore(appInstallAd.getMarket());
            }
            if (appInstallAd.getPrice() != null) {
                setPrice(appInstallAd.getPrice().toString());
            }
        }
    }
}
