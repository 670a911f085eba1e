// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.BannerAdSize: banner sizes in dp (smart: the
// screen width, and 32, 50 or 90 dp high on a screen up to 400, up to 720 or over 720 dp high).
package com.huawei.hms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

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

    public int getHeightPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = height;
        if (height < 0) {
            float screenDp = metrics.heightPixels / metrics.density;
            dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return (int) (dp * metrics.density + 0.5f);
    }

    @Override
    public String toString() {
        return width + "*" + height;
    }
}
