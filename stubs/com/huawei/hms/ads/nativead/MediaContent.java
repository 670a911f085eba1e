// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.MediaContent: the media of a native ad.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;

import java.util.List;

public class MediaContent {
    final List<Image> images;

    MediaContent(List<Image> images) {
        this.images = images;
    }
}
