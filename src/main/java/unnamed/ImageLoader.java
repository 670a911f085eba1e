/*
 * Thin chain over Glide: with picks the request manager, load starts a request, the option methods
 * change it, and into starts loading into a view.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Loads pictures into image views of a screen; Glide does the work. */
public class ImageLoader {
    private final RequestManager manager;
    /**
     * Null until load is called, so placeholder, centerCrop, dontAnimate, transforms and into must
     * come after load.
     */
    private DrawableRequestBuilder<?> request;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    /** Loads for the screen that hosts a list. */
    public static ImageLoader with(VideoActionCallback host) {
        // Uses the activity that the host returns.
        return with(host.getActivity());
    }

    public ImageLoader load(Uri uri) {
        request = manager.load(uri);
        return this;
    }

    /** A file path or a web address. */
    public ImageLoader load(String path) {
        // Each load replaces the previous request, dropping any options set on it.
        request = manager.load(path);
        return this;
    }

    public ImageLoader placeholder(int resId) {
        request.placeholder(resId);
        return this;
    }

    public ImageLoader centerCrop() {
        request.centerCrop();
        return this;
    }

    public ImageLoader dontAnimate() {
        request.dontAnimate();
        return this;
    }

    public ImageLoader transforms(ImageTransformation[] transformations) {
        request.transform(transformations);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
