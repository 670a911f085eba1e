/*
 * Builds a MoPub banner view that promotes one app picked at random from a recommendation JSON
 * supplied by PromoteUtils. loadBanner records the listener and context, applies overrides from
 * local extras, and hands the JSON to loadRecommend. loadRecommend takes an entry from
 * fetchRecommend and builds the view with loadView. fetchRecommend draws from a static pool shared
 * by every instance, which is refilled only once it is empty. loadView fills the text fields on
 * the calling thread, decodes the icon and cover files on background threads, posts the bitmaps
 * back through uiHandler, and makes a click open the entry's market URL. onInvalidate detaches the
 * view and drops the picked app.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapUtils;
import unnamed.CoverSizeChangeListener;
import unnamed.PackageUtils;
import unnamed.PromoHistory;
import unnamed.PromoteUtils;
import unnamed.PromoApp;
import unnamed.DisplayUtils;

public class RecommendNativeBanner extends CustomEventBanner {
    private CustomEventBannerListener mBannerListener;
    private PromoApp selfAd;
    private Context context;
    /**
     * Shared by all banner instances in the process. Each successful fetch removes one entry, and
     * the JSON is parsed again only after the pool has been drained.
     */
    private static ArrayList<PromoApp> randomList = new ArrayList<PromoApp>();
    /**
     * Layout inflated by loadView; the "LayoutId" local extra can replace it. Each admob_native_*
     * view inside it is optional, and a missing one is simply not filled.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    private FrameLayout nativeAdView;
    /**
     * Width stays MATCH_PARENT unless "adWidth" is given. Height is overwritten with 50dp in
     * loadBanner, so its MATCH_PARENT default only applies before a load.
     */
    private int width = FrameLayout.LayoutParams.MATCH_PARENT;
    private int height = FrameLayout.LayoutParams.MATCH_PARENT;
    private String mopubAdId = null;
    private boolean loadCover;
    /**
     * Created on the context's main looper, so the background decode threads can hand bitmaps to
     * the UI thread.
     */
    private Handler uiHandler;
    private CoverSizeChangeListener coverSizeChangeListener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        // Set before checkLocalExtras runs, so an "adHeight" extra wins over the 50dp default. For
        // example, at density 2.0 this gives 100px unless the extra replaces it.
        height = DisplayUtils.dpToPx(context, 50f);
        checkLocalExtras(localExtras);
        String json = PromoteUtils.getRecommendJson(context);
        // A null or empty JSON string fails the load with ADAPTER_CONFIGURATION_ERROR before any
        // view work or pool access happens.
        if(TextUtils.isEmpty(json)){
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        if(context != null){
            uiHandler = new Handler(context.getMainLooper());
        }
        loadRecommend(json);
    }

    /**
     * 解析Json拿到可用交叉单元  并取得随机一个
     */
    private PromoApp fetchRecommend(String json) {
        // Parses only when the pool is empty, so edits to the JSON are not seen until the
        // remaining entries are used up. For example, with three eligible apps the first three
        // loads each get a different app, and the fourth load parses again.
        if(randomList.isEmpty()){
            try {
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++){
                    JSONObject obj = array.getJSONObject(i);
                    String pck = obj.optString("package","");
                    // Skips apps already installed on the device and packages PromoHistory recorded
                    // for this placement type (1).
                    if(!PackageUtils.isPackageInstalled(context,pck) && !PromoHistory.isRecorded(context,pck,1)){
                        PromoApp app =new PromoApp();
                        app.packageName =pck;
                        app.marketUrl= obj.optString("market_url","");
                        app.appName=obj.optString("app_name","");
                        app.description= obj.optString("app_des","");
                        app.iconPath=obj.optString("app_icon","");
                        app.action=obj.optString("action","");
                        app.coverPath=obj.optString("app_cover","");
                        // Entries with an empty app_cover are never pooled, whether or not the
                        // cover is later displayed.
                        if(!app.coverPath.equals("")){
                            randomList.add(app);
                        }
                    }
                }
            } catch (JSONException e ) {
                e.printStackTrace();
            }
        }
        if(randomList.size() > 0){
            // The index is uniform in [0, size). Removing the pick keeps it from being shown again
            // until the pool refills.
            selfAd = randomList.get(new Random().nextInt(randomList.size()));
            randomList.remove(selfAd);
        }
        return selfAd;
    }

    private void loadRecommend(String json) {
        // A null result means no eligible, uninstalled and unrecorded app with a cover was found,
        // which is reported as NETWORK_NO_FILL.
        selfAd = fetchRecommend(json);
        if(selfAd == null){
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        // loadView returns null when inflation fails or binding throws, and both cases become
        // INTERNAL_ERROR.
        View loadView = loadView();
        if(loadView != null && mBannerListener !=null){
            mBannerListener.onBannerLoaded(loadView);
        }else {
            if(mBannerListener !=null){
                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    }

    private View loadView() {
        // This wrapper is the view handed to the listener and the one onInvalidate removes from
        // its parent.
        nativeAdView = new FrameLayout(context);
        View contentView;
        try {
            // Inflated without a parent, so the layout params are supplied later by addView using
            // width and height.
            contentView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID,null,false);
        } catch (Exception e) {
            e.printStackTrace();
            contentView = null;
        }
        if(contentView == null){
            return null;
        }
        try {
            TextView tvTitle = contentView
                    .findViewById(R.id.admob_native_title);
            TextView tvDes = contentView
                    .findViewById(R.id.admob_native_desc);

            View tvAction = contentView.findViewById(R.id.admob_native_btn);

            final ImageView iconImageView = contentView
                    .findViewById(R.id.admob_native_icon);
            final ImageView coverImageView = contentView
                    .findViewById(R.id.admob_native_cover);

            // Title and description are hidden (GONE) when empty. The title is parsed as HTML,
            // while the description is set as plain text.
            if(tvTitle != null){
                if (TextUtils.isEmpty(selfAd.appName)) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(Html.fromHtml(selfAd.appName));
                }
            }
            if(tvDes != null){
                if (TextUtils.isEmpty(selfAd.description)) {
                    tvDes.setVisibility(View.GONE);
                } else {
                    tvDes.setText(selfAd.description);
                }
            }

            // The button id may point at any View; only a TextView receives the action text.
            if (tvAction != null && tvAction instanceof TextView) {
                ((TextView) tvAction).setText(selfAd.action);
            }
            if (iconImageView != null) {
                // iconPath is read as a local file path and decoded off the main thread. If the
                // file is missing, nothing is posted, and the view keeps whatever the layout gave
                // it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(selfAd.iconPath);
                            if (file.exists()) {
                                final Bitmap bitmap = BitmapFactory.decodeFile(selfAd.iconPath);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(iconImageView == null){
                                            return;
                                        }
                                        try {
                                            // A bitmap that failed to decode hides the icon with
                                            // GONE, which frees its space.
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                if (iconImageView != null) {
                                                    iconImageView.setImageBitmap(bitmap);
                                                }
                                                if (iconImageView.getVisibility() != View.VISIBLE) {
                                                    iconImageView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                iconImageView.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }catch (Error err){
                            err.printStackTrace();
                        }
                    }
                }).start();
            }

            // The cover is decoded only when the "adLoadCover" extra was true.
            if (coverImageView != null && loadCover) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File coverFile = new File(selfAd.coverPath);
                                    if (coverFile.exists()) {
                                        // The screen width in pixels is passed for both bounds,
                                        // with the RGB_565 config.
                                        final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context.getResources().getDisplayMetrics().widthPixels,
                                                context.getResources().getDisplayMetrics().widthPixels,
                                                selfAd.coverPath, Bitmap.Config.RGB_565);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(coverImageView == null){
                                                    return;
                                                }
                                                try {
                                                    if (bitmap != null && !bitmap.isRecycled()) {
                                                        if (coverImageView != null) {
                                                            // The listener receives the cover view and the
                                                            // decoded pixel size before the bitmap is set on it.
                                                            if (coverSizeChangeListener != null) {
                                                                coverSizeChangeListener.onCoverSizeChanged(coverImageView, bitmap.getWidth(), bitmap.getHeight());
                                                            }
                                                            coverImageView.setImageBitmap(bitmap);
                                                        }
                                                        if (coverImageView.getVisibility() != View.VISIBLE) {
                                                            coverImageView.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        // A failed cover uses INVISIBLE, which keeps its
                                                        // space, unlike the icon's GONE.
                                                        coverImageView.setVisibility(View.INVISIBLE);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }catch (Error err){
                                    err.printStackTrace();
                                }
                    }
                }).start();
            }
            // Added with the resolved size; with no extras and density 2.0 this is MATCH_PARENT by
            // 100px.
            nativeAdView.addView(contentView,new FrameLayout.LayoutParams(width,height));
            // The whole content view is the click target, not only the action button.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selfAd != null) {
                        try {
                            // The first attempt is limited to the com.android.vending package. If
                            // starting it throws, the retry opens the same URL with any handler.
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // Activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        // The click is reported whether or not either intent started.
                        if(mBannerListener != null){
                            mBannerListener.onBannerClicked();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return nativeAdView;
    }

    /**
     * 检查mopub 内置变量
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        // Each key found is cast to its expected type. LayoutId, adWidth and adHeight are Integer,
        // adLoadCover is Boolean, adMopubId is String, and coverSizeListener is a
        // CoverSizeChangeListener.
        if(localExtras != null){
            if(localExtras.containsKey("LayoutId")){
                AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }
            if(localExtras.containsKey("adWidth")){
                width = (Integer) localExtras.get("adWidth");
            }
            if(localExtras.containsKey("adHeight")){
                height = (Integer) localExtras.get("adHeight");
            }
            if(localExtras.containsKey("adLoadCover")){
                loadCover = (Boolean) localExtras.get("adLoadCover");
            }
            if(localExtras.containsKey("adMopubId")){
                mopubAdId = (String) localExtras.get("adMopubId");
            }

            if(localExtras.containsKey("coverSizeListener")){
                coverSizeChangeListener = (CoverSizeChangeListener) localExtras.get("coverSizeListener");
            }
        }
    }


    @Override
    protected void onInvalidate() {
        if(nativeAdView != null){
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }
        selfAd = null;
    }
}
