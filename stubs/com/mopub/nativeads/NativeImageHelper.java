// Stand-in for MoPub SDK's com.mopub.nativeads.NativeImageHelper: caches the images of a native ad
// and puts them into image views. Only local image files (file: URIs) are read; nothing is
// fetched from the network. An image that fails to decode is reported to the listener.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeImageHelper {
    private static final Map<String, Bitmap> sCache = new HashMap<>();

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    public static void preCacheImages(Context context, List<String> urls, ImageListener listener) {
        for (String url : urls) {
            if (sCache.containsKey(url)) {
                continue;
            }
            Uri uri = Uri.parse(url);
            Bitmap bitmap;
            try {
                bitmap = "file".equals(uri.getScheme()) ? BitmapFactory.decodeFile(uri.getPath()) : null;
            } catch (RuntimeException e) { // a decode that throws fails as one that gives nothing
                bitmap = null;
            }
            if (bitmap == null) {
                listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                return;
            }
            sCache.put(url, bitmap);
        }
        listener.onImagesCached();
    }

    public static void loadImageView(String url, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageBitmap(url == null ? null : sCache.get(url));
        }
    }
}
