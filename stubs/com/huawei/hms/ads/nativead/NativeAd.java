// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.NativeAd: a native ad that keeps what
// it was given (title, description, call to action, source, images, icon). A caller makes one and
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
    AdListener adListener;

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

    /** The stand-in's ads carry no rating, market or price. */
    public Double getRating() {
        return null;
    }

    public String getMarket() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public void destroy() {
        adListener = null;
    }
}
