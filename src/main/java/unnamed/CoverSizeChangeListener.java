package unnamed;

import android.widget.ImageView;

/** Told the size of an ad's cover image before it is shown, so the cover view can be resized. */
public interface CoverSizeChangeListener {
    /** width and height of the image in pixels; -1 when not known. */
    void onCoverSizeChanged(ImageView cover, int width, int height);
}
