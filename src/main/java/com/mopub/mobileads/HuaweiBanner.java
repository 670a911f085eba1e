/*
 * Adapts Huawei's BannerView to MoPub's custom banner event. loadBanner checks the placement id
 * from the server extras, runs the shared Huawei setup, then configures a BannerView and starts
 * its load. The SDK answers through the inner listener, which on success wraps the view in a
 * FrameLayout and hands that wrapper to MoPub. The wrapper pauses and resumes the banner as its
 * visibility changes, tracking that in mPaused, and onInvalidate detaches and destroys the view.
 * The context, listener and view stored by loadBanner are read by the later callbacks, so
 * loadBanner must run first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;

import java.util.Map;

import unnamed.MapUtils;

@Keep
public class HuaweiBanner extends CustomEventBanner {
    private static final String ADAPTER_NAME = HuaweiBanner.class.getSimpleName();
    private static final String PLACEMENT_ID_KEY = "pid";
    private static final String BANNER_SIZE_KEY = "size";
    private static final String TAG = HuaweiBanner.class.getSimpleName();

    /**
     * Kept so the wrapper layout built after a successful load uses the same context the load was
     * given.
     */
    private Context mContext;
    private CustomEventBannerListener mBannerListener;
    private BannerView mBannerView;
    private String mPlacementId;
    /**
     * True while the banner is paused because its wrapper stopped being visible; it stops pause or
     * resume from being called twice in a row.
     */
    private boolean mPaused;

    private String getServerAdUnitId(Map<String, String> serverExtras){
        return MapUtils.get(serverExtras, PLACEMENT_ID_KEY,"");
    }
    private String getServerBidPayload(Map<String, String> serverExtras){
        return MapUtils.get(serverExtras, "adm","");
    }
    private BannerAdSize getServerAdSize(Map<String, String> serverExtras){
        // "320*50" is passed to MapUtils as the fallback value, and Huawei.getBannerAdSize turns
        // that string into BANNER_SIZE_320_50.
        String size = MapUtils.get(serverExtras, BANNER_SIZE_KEY,"320*50");
        return Huawei.getBannerAdSize(size);
    }
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = context;
        mBannerListener = customEventBannerListener;
        // The id check runs before SDK setup, so a missing pid reports MISSING_AD_UNIT_ID even on
        // a device where setup would also fail.
        if (TextUtils.isEmpty(getServerAdUnitId(serverExtras))) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, "missing ad unit id");
            mBannerListener.onBannerFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }
        if(!Huawei.init(context)){
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, "min SDK need >= 19 or no com.huawei.hwid");
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        try{
            mPlacementId = getServerAdUnitId(serverExtras);
            // The view gets the application context, although it is later added to a layout
            // created with mContext.
            mBannerView = new BannerView(context.getApplicationContext());
            mBannerView.setAdId(mPlacementId);
            mBannerView.setBannerAdSize(getServerAdSize(serverExtras));
            mBannerView.setAdListener(new HuaweiBannerListener());
            // The result arrives asynchronously through HuaweiBannerListener.
            mBannerView.loadAd(new AdParam.Builder().build());
        }catch (Throwable e){
            // Exceptions thrown while building or loading are only printed, and no failure
            // callback is sent from this path.
            e.printStackTrace();
        }
    }

    private View loadBannerView(){
        // The wrapper exists to watch visibility: onVisibilityChanged fires when this layout or
        // one of its ancestors changes visibility.
        FrameLayout bannerLayout= new FrameLayout(mContext){
            @Override

            protected void onVisibilityChanged(View changedView, int visibility) {

                super.onVisibilityChanged(changedView, visibility);

                // mBannerView is null once onInvalidate has run, so there is nothing left to pause
                // or resume.
                if(mBannerView == null){

                    return;

                }

                // Example: going from VISIBLE to GONE pauses the banner and sets mPaused; a later
                // change to INVISIBLE does nothing; returning to VISIBLE resumes it and clears the
                // flag.
                if(visibility != VISIBLE && !mPaused){

                    mBannerView.pause();

                    mPaused = true;

                    MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, "Huawei banner hide:pause");

                }else if(visibility == VISIBLE && mPaused) {

                    mBannerView.resume();

                    mPaused = false;

                    MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, "Huawei banner Visible:resume");

                }

            }

        };
        //banner尺寸转换为px单位
        FrameLayout.LayoutParams bannerLayoutParam = new FrameLayout.LayoutParams(

                ViewGroup.LayoutParams.MATCH_PARENT,

                mBannerView.getBannerAdSize().getHeightPx(mContext));
        // A View can have only one parent, so the banner is detached from any earlier parent
        // first; otherwise addView would throw IllegalStateException.
        Views.removeFromParent(mBannerView);

        // The height is the requested size's, for example 50dp at density 3.0 is 150px. The tag
        // records the wrapped view's class name.
        bannerLayout.setTag(mBannerView.getClass().getName());
        //添加Banner
        bannerLayout.addView(mBannerView, bannerLayoutParam);
        return bannerLayout;
    }

    @Override
    protected void onInvalidate() {
        try{
            if(mBannerView != null) {
                // The banner's parent is the wrapper from loadBannerView, so this removes the
                // whole wrapper from MoPub's container; the cast is needed because getParent
                // returns a ViewParent.
                Views.removeFromParent((ViewGroup) mBannerView.getParent());
                // The listener is cleared before destroy so that no late SDK callback reaches
                // MoPub.
                mBannerView.setAdListener(null);
                mBannerView.destroy();
                mBannerView = null;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    private class HuaweiBannerListener extends AdListener{
        @Override
        public void onAdLoaded() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
            if (mBannerListener != null) {
                // The wrapper is built only here, after a successful load, because its height
                // comes from the loaded view's requested size.
                mBannerListener.onBannerLoaded(loadBannerView());
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,"Huawei banner ad failed to load, errorCode " + errorCode, Huawei.errorDesc(errorCode));
            if (mBannerListener != null) {
                // Every SDK error code is reported as NETWORK_NO_FILL; the raw code and its
                // description appear only in the log line.
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdLeave() {
            // Leaving the app is logged but not forwarded to MoPub.
            MoPubLog.log(MoPubLog.AdapterLogEvent.WILL_LEAVE_APPLICATION, ADAPTER_NAME);
        }

        @Override
        public void onAdOpened() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "ad opened");
        }

        @Override
        public void onAdClicked() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME);
            if (mBannerListener != null) {
                mBannerListener.onBannerClicked();
            }
        }
        @Override
        public void onAdImpression() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
            if (mBannerListener != null) {
                mBannerListener.onBannerImpression();
            }
        }
    }
}
