// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.NativeAd: a native ad that keeps what
// it was given (title, description, call to action, source, images, icon, and the app's rating,
// market and price where given). A caller makes one and
// puts it for an ad id (HwAds.putAd); its clicks and impression reach the loader's AdListener.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.Image;

import java.util.List;

public class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String title;
    private final String description;
    private final String callToAction;
    private final String adSource;
    private final List<Image> images;
    private final Image icon;
    private final MediaContent mediaContent;
    private Double rating;
    private String market;
    private String price;
    AdListener adListener;

    /** An app's ad: with its rating, market and price. */
    public NativeAd(String title, String description, String callToAction, String adSource, List<Image> images, Image icon,
                    Double rating, String market, String price) {
        this(title, description, callToAction, adSource, images, icon);
        this.rating = rating;
        this.market = market;
        this.price = price;
    }

    public NativeAd(String title, String description, String callToAction, String adSource, List<Image> images, Image icon) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.adSource = adSource;
        this.images = images;
        this.icon = icon;
        mediaContent = new MediaContent(images);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdSource() {
        return adSource;
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public Double getRating() {
        return rating;
    }

    public String getMarket() {
        return market;
    }

    public String getPrice() {
        return price;
    }

    public void destroy() {
        adListener = null;
    }
}
