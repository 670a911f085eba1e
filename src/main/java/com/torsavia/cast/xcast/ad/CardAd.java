/*
 * Wraps a native ad loader in a card that ResultCardManager hands out. load() starts the loader,
 * and when the loader reports a view through onViewLoaded, the card wraps it in its own container,
 * stamps loadTime and tells its listener. loadTime is the state the checks share: 0 before any
 * result, a timestamp once loaded, and -1 after an error, reset or release, which isExpired treats
 * as failed.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.torsavia.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import unnamed.Analytics;
import unnamed.NativeAdListener;
import unnamed.DisplayUtils;

public class CardAd implements LoadableAd, NativeAdListener {

    private NativeAdLoader ad;
    private Context context;
    private ViewGroup adContainer = null;
    private LayoutParams layoutParams;
    private ImageView imageView = null;
    private long loadTime = 0;
    private AdLoadListener<CardAd> listener;
    private boolean clicked;

    public CardAd(Context context) {
        this.context = context;
        ad = new NativeAdLoader(
                "YOUR_CARD_AD_UNIT_ID",
                true,
                R.layout.card_ad,
                R.layout.card_ad_fan
        );
        ad.setListener(this);
    }


    /**
     * Returns true only when this call destroyed the loader; a later call finds ad null and
     * returns false. In both cases the card first empties its container and leaves the manager.
     */
    @Override
    public boolean release() {
        reset();
        ResultCardManager.getInstance().remove(this);
        if (ad != null) {
            ad.destroy(true);
            ad = null;
            return true;
        }

        listener = null;
        loadTime = -1;
        return false;
    }

    @Override
    public boolean isLoaded() {
        return loadTime > 0 && ad != null;
    }

    @Override
    public boolean isExpired() {
        // 1000 * 60 * 30 is 1,800,000 ms, so a card loaded at time T expires 30 minutes after T. A
        // card that never got a result (loadTime 0) is neither expired nor failed.
        return hasFailed() || loadTime > 0 && (System.currentTimeMillis() - loadTime) > 1000 * 60 * 30;
    }

    private boolean hasFailed() {
        return loadTime == -1;
    }

    @Override
    public void load() {
        ad.load(context);
    }

    public View getAdContainer() {
        return adContainer;
    }

    public LayoutParams getLayoutParams() {
        return layoutParams;
    }

    void setListener(AdLoadListener<CardAd> listener) {
        this.listener = listener;
    }


    /**
     * Hides and empties the container before dropping it, so the wrapped ad view is detached from
     * any parent that still shows it.
     */
    private void reset() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        loadTime = -1;
    }

    @Override
    public void onViewLoaded(View v) {
        if (v == null) {
            onError(null);
            return;
        }
        // Inflated with no parent; the caller places it using the params from getLayoutParams().
        adContainer = (ViewGroup) LayoutInflater.from(v.getContext()).inflate(R.layout.card_ad_layout, null, false);

        int sideMargin = DisplayUtils.dpToPx(v.getContext(), 24f);
        int bottomMargin = DisplayUtils.dpToPx(v.getContext(), 8f);

        View coverView = v.findViewById(R.id.admob_native_cover);
        if (coverView != null) {
            // The cover spans the screen width minus both side margins. On a 1080 px screen at
            // density 3, 24 dp is 72 px, giving 1080 - 144 = 936 px.
            coverView.getLayoutParams().width = DisplayUtils.getScreenWidth(v.getContext()) - sideMargin * 2;
        }
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = sideMargin;
        layoutParams.leftMargin = sideMargin;
        layoutParams.bottomMargin = bottomMargin;
        adContainer.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The timestamp is set only after the view is wrapped, so isLoaded turns true only once
        // getAdContainer returns a filled container.
        loadTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onError(NativeErrorCode errorCode) {
        loadTime = -1;
    }

    @Override
    public void onClick() {
        Analytics.logEvent("CardAd", "Click", "Mopub");
        clicked = true;
    }
}
