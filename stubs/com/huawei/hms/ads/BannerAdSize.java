// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.BannerAdSize: banner sizes in dp (smart: the
// screen width).
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_SIZE_320_100 = new BannerAdSize(320, 100);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize(360, 57);
    public static final BannerAdSize BANNER_SIZE_360_144 = new BannerAdSize(360, 144);
    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize(-1, -2);

    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "*" + height;
    }
}
