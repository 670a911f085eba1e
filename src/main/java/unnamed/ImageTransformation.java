package unnamed;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** A change ImageLoader applies to a loaded picture (Glide applies it). */
public abstract class ImageTransformation extends BitmapTransformation {
    /**
     * Glide's BitmapTransformation takes a context to reach its bitmap pool.
     */
    public ImageTransformation(Context context) {
        super(context);
    }
}
