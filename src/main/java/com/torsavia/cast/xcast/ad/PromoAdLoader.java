/*
 * Fills a promo ad layout from a JSON list of apps and delivers it through an AdCallback. nextAd
 * parses the config into a static pool shared by all instances, then draws and removes a random
 * entry. bind inflates the layout, fills the text and wires the click to open the app's market
 * URL. It decodes the icon and cover files on a worker thread and calls onLoaded on the main
 * thread. release clears the views and recycles the bitmaps, and bind calls it first so each
 * loader shows one ad at a time.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavia.cast.xcast.MyApplication;
import com.torsavia.cast.xcast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PackageUtils;
import unnamed.BitmapUtils;
import unnamed.PromoApp;
import unnamed.PromoHistory;
import unnamed.PurchaseEntitlements;

public class PromoAdLoader {
    /**
     * Static, so an entry drawn by one loader is not drawn again by another until the pool
     * empties.
     */
    private static ArrayList<PromoApp> adList = new ArrayList<>();

    private ImageView coverView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView buttonView;
    private View adView;

    private Bitmap iconBitmap = null;
    private Bitmap coverBitmap = null;

    private Handler mainHandler = new Handler(MyApplication.getInstance().getMainLooper());

    public interface AdCallback {
        void onLoaded(View adView);
        void onError();
        void onClick();
    }

    PromoAdLoader() {
    }

    public PromoApp nextAd(Context context, String adConfig) {
        PromoApp returnAd = null;
        // The config is parsed only when the pool is empty, so a changed adConfig takes effect
        // only after every current entry has been drawn.
        if ( adList.size() == 0) {
            try {
                JSONArray array = new JSONArray(adConfig);
                for (int i = 0; i < array.length(); ++i) {
                    PromoApp app = new PromoApp();
                    JSONObject obj = array.getJSONObject(i);
                    app.packageName = obj.optString("package", "");
                    // Skips apps already installed or already recorded with type 1, the same type
                    // the click handler records.
                    if (PackageUtils.isPackageInstalled(context, app.packageName) || PromoHistory.isRecorded(context,app.packageName,1)) {
                        continue;
                    }
                    app.marketUrl = obj.optString("market_url", "");
                    app.appName = obj.optString("app_name", "");
                    app.description = obj.optString("app_des", "");
                    app.iconPath = obj.optString("app_icon", "");
                    app.action =  obj.optString("action", "");
                    app.coverPath = obj.optString("app_cover", "");
                    // 如果大图为空不加入
                    if (! app.coverPath.equals("")) {
                        adList.add(app);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (adList.size() > 0 ) {
            // Drawing removes the entry. With three entries, three calls return each one once in
            // random order, and the fourth call parses the config again.
            returnAd = adList.get(new Random().nextInt(adList.size()));
            adList.remove(returnAd);
        }
        return returnAd;
    }

    public void bind(Context context, String adConfig, int layoutID, AdCallback callback) {
        if (adView != null) {
            release();
        }
        // A null adConfig throws here, not returns; with ads removed nothing is shown.
        if (callback == null || adConfig.equals("") || !PurchaseEntitlements.showAds()) {
            return;
        }
        final PromoApp item = nextAd(context, adConfig);
        // No callback is made when the pool yields nothing.
        if (item == null) {
            return;
        }
        try {
            adView = LayoutInflater.from(context).inflate(layoutID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            adView = null;
        }
        if (adView == null) {
            callback.onError();
            return;
        }
        coverView = adView.findViewById(R.id.admob_native_cover);
        iconView = adView.findViewById(R.id.admob_native_icon);
        titleView = adView.findViewById(R.id.admob_native_title);
        descView = adView.findViewById(R.id.admob_native_desc);
        buttonView = adView.findViewById(R.id.admob_native_btn);

        // An empty string hides the view; otherwise the text is read as HTML.
        if (titleView != null) {
            if (item.appName.equals("")) {
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setText(Html.fromHtml(item.appName));
            }
        }
        if (descView != null) {
            if (item.description.equals("")) {
                descView.setVisibility(View.GONE);
            }else {
                descView.setText(Html.fromHtml(item.description));
            }
        }
        if (buttonView != null) {
            buttonView.setText(item.action);
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(item.marketUrl));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Targets the store app first. If that launch throws, the same URL is opened
                    // with no package, so any app that handles it can take it.
                    myIntent.setPackage("com.android.vending");
                    context.startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(item.marketUrl));
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // The package is recorded whether or not either launch succeeded, so nextAd skips
                // it from then on.
                PromoHistory.record(context, item.packageName, 1);
                callback.onClick();
            }
        });

        // The worker decodes into its own bitmaps; only the main thread takes them, and only while
        // this bind is still the shown one (not released or bound again meanwhile).
        final View boundView = adView;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File iconFile = new File(item.iconPath);
                    File coverFile = new File(item.coverPath);
                    // If either file is missing, nothing is posted, and the callback gets neither
                    // onLoaded nor onError.
                    if (iconFile.exists() && coverFile.exists()) {
                        final Bitmap icon = BitmapFactory.decodeFile(item.iconPath);
                        Bitmap cover = BitmapFactory.decodeFile(item.coverPath);
                        if (icon != null && ! icon.isRecycled()
                                && cover != null && !cover.isRecycled()
                        ) {
                            // Scales the cover to the screen width on both axes, which keeps its
                            // aspect ratio. A 540 px wide cover on a 1080 px screen gets s = 2.
                            float s = (float) context.getResources().getDisplayMetrics().widthPixels / cover.getWidth();
                            cover = BitmapUtils.scale(cover, s, s);
                            if (cover == null || cover.isRecycled()) {
                                // Thrown into the catch below, which releases the view and reports
                                // onError on the main thread.
                                throw new IllegalStateException("image not scaled");
                            }
                        } else {
                            throw new IllegalStateException("image not decoded");
                        }
                        final Bitmap scaled = cover;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adView != boundView) {
                                    return;
                                }
                                // The fields are set only here, on the main thread, so release()
                                // recycles only bitmaps that reached these views.
                                iconBitmap = icon;
                                coverBitmap = scaled;
                                try {
                                    if (iconView != null && iconBitmap != null && !iconBitmap.isRecycled()) {
                                        iconView.setImageBitmap(iconBitmap);
                                    }
                                    if (coverView != null && coverBitmap != null && ! coverBitmap.isRecycled()) {
                                        coverView.setImageBitmap(coverBitmap);
                                    }
                                    callback.onLoaded(adView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onError();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adView != boundView) {
                                return;
                            }
                            release();
                            callback.onError();
                        }
                    });
                }
            }
        }).start();
    }

    public void release() {
        // The views are cleared before the bitmaps are recycled, so no view still draws a recycled
        // bitmap.
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        if (iconView != null) {
            iconView.setImageBitmap(null);
        }
        // Nulling adView makes any pending worker result for this bind return early.
        adView = null;
        coverView = null;
        iconView = null;
        titleView = null;
        descView = null;
        buttonView = null;

        if (iconBitmap != null) {
            if (!iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }
            iconBitmap = null;
        }

        if (coverBitmap != null) {
            if (!coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = null;
        }
    }
}
