// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.MediaView: a plain FrameLayout that
// keeps its media content and shows its first image (a local file).
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setMediaContent(MediaContent content) {
        mediaContent = content;
        removeAllViews();
        if (content != null && content.images != null && !content.images.isEmpty()) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(scaleType);
            addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only a local file path works here, since the uri's path is decoded straight from
            // disk; the real MediaView shows the ad's media itself.
            image.setImageBitmap(BitmapFactory.decodeFile(content.images.get(0).getUri().getPath()));
        }
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }
}
