/*
 * Adapts Huawei's InterstitialAd to MoPub's custom interstitial event. loadInterstitial checks the
 * placement id, runs the shared Huawei setup and starts a load whose outcome arrives through the
 * inner listener; showInterstitial later displays the ad only if the SDK reports it loaded. The
 * listener turns SDK events into MoPub callbacks: opening becomes shown, closing becomes dismissed
 * and leaving the app becomes clicked. onInvalidate ends the cycle by detaching and dropping the
 * ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import unnamed.MapUtils;

@Keep
public class HuaweiInterstitial extends CustomEventInterstitial {
    private static final String ADAPTER_NAME = HuaweiInterstitial.class.getSimpleName();
    private static final String PLACEMENT_ID_KEY = "pid";
    private static final String TAG = HuaweiInterstitial.class.getSimpleName();

    private CustomEventInterstitialListener mInterstitialListener;
    private InterstitialAd mInterstitialAd;
    private String mPlacementId;

    private String getServerAdUnitId(Map<String, String> serverExtras){
        return MapUtils.get(serverExtras, PLACEMENT_ID_KEY,"");
    }
    private String getServerBidPayload(Map<String, String> serverExtras){
        return MapUtils.get(serverExtras, "adm","");
    }
    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The listener is stored before any check because both early failure paths report through
        // it.
        mInterstitialListener = customEventInterstitialListener;
        if (TextUtils.isEmpty(getServerAdUnitId(serverExtras))) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.MISSING_AD_UNIT_ID.getIntCode(), MoPubErrorCode.MISSING_AD_UNIT_ID);
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }
        if(!Huawei.init(context)){
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.NETWORK_NO_FILL.getIntCode(), "min SDK need >= 19 or no com.huawei.hwid");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        try{
            // Unlike the banner, the ad is created with the context passed in, not the application
            // context.
            mInterstitialAd = new InterstitialAd(context);
            mPlacementId = getServerAdUnitId(serverExtras);
            mInterstitialAd.setAdId(mPlacementId);
            mInterstitialAd.setAdListener(new HuaweiInterstitialListener());
            // Completion reaches HuaweiInterstitialListener asynchronously; an exception thrown
            // here is only printed and sends no failure callback.
            mInterstitialAd.loadAd(new AdParam.Builder().build());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    protected void showInterstitial() {
        try{
            // Showing does nothing when the ad was invalidated or has not finished loading, and no
            // callback tells MoPub in that case.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Detaches the ad listener, so no callback reaches MoPub after teardown, and drops the reference
     * so a later show becomes a no-op.
     */
    @Override
    protected void onInvalidate() {
        try{
            if (mInterstitialAd != null) {
                mInterstitialAd.setAdListener(null);
                mInterstitialAd = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private class HuaweiInterstitialListener extends AdListener{
        @Override
        public void onAdLoaded() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME, "Huawei interstitial ad loaded successfully.");//Event Logged for ad loading succeeded
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,"Huawei interstitial ad failed to load. errorCode " + errorCode, Huawei.errorDesc(errorCode));
            if (mInterstitialListener != null) {
                // Any SDK error code is mapped to NETWORK_NO_FILL; Huawei.errorDesc is used only
                // for the log text.
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdClosed() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.WILL_DISAPPEAR, ADAPTER_NAME, "Huawei interstitial ad dismissed.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        /**
         * A click is only logged here; the MoPub click callback is sent from onAdLeave instead.
         */
        @Override
        public void onAdClicked() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME, "Huawei interstitial ad clicked.");
        }

        /**
         * Leaving the app is the event this adapter reports to MoPub as a click.
         */
        @Override
        public void onAdLeave() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME, "Huawei interstitial ad leave.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }

        /**
         * MoPub's shown callback is driven by the open event, so the impression event below is
         * only logged.
         */
        @Override
        public void onAdOpened() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME, "Huawei interstitial ad Showing.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }
        @Override
        public void onAdImpression() {
            MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME, "Huawei interstitial ad impression.");
        }
    }
}
