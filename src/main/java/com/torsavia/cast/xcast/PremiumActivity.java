package com.torsavia.cast.xcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import unnamed.PurchaseEntitlements;
import unnamed.PurchaseManager;
import unnamed.Toaster;

public class PremiumActivity extends BaseActivity implements View.OnClickListener, PurchaseManager.PurchaseCallback {
    private static final int[] BUTTONS = {R.id.btn_remove_ads, R.id.btn_bookmarks_history, R.id.btn_recent_videos, R.id.btn_pro};
    private static final int[] NAMES = {R.string.premium_remove_ads, R.string.premium_bookmarks_history,
            R.string.premium_recent_videos, R.string.premium_pro};
    private static final String[] SKUS = {"com.camerasideas.xcast.removead", "com.torsavia.xcast.bookmarks_history",
            "com.torsavia.xcast.recent_videos", "com.torsavia.xcast.pro"};
    private PurchaseManager purchaseManager;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PremiumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.premium_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        purchaseManager = new PurchaseManager();
        purchaseManager.setListener(this);
        purchaseManager.connect(this);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < BUTTONS.length; i++) {
            boolean owned = PurchaseEntitlements.isPurchased(SKUS[i]);
            Button button = (Button) findViewById(BUTTONS[i]);
            button.setText(getString(R.string.premium_item, getString(NAMES[i]),
                    getString(owned ? R.string.premium_owned : R.string.premium_buy)));
            button.setEnabled(!owned);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_remove_ads:
                purchaseManager.buyRemoveAds(this);
                break;
            case R.id.btn_bookmarks_history:
                purchaseManager.buyBookmarks(this);
                break;
            case R.id.btn_recent_videos:
                purchaseManager.buyRecentVideos(this);
                break;
            case R.id.btn_pro:
                purchaseManager.buyPro(this);
                break;
        }
    }

    @Override
    public void onOwnedLoaded() {
        refresh();
    }

    @Override
    public void onPurchased(String sku, InAppPurchaseData data) {
        refresh();
        Toaster.showToast(R.string.premium_purchased);
    }

    @Override
    public void onError(int code, Throwable error) {
        refresh();
        Toaster.showToast(R.string.premium_purchase_failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        purchaseManager.release();
        super.onDestroy();
    }
}
