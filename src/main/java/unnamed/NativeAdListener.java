package unnamed;

import android.view.View;

import com.mopub.nativeads.NativeErrorCode;

/**
 * What a NativeAdLoader tells its card: the rendered ad view, a failure, a click.
 */
public interface NativeAdListener {
    /**
     * Gets the rendered ad view for the card to show.
     */
    void onViewLoaded(View v);

    void onError(NativeErrorCode errorCode);

    void onClick();
}
