/*
 * Sits between the UI and HuaweiIapHelper: connect() creates the helper and, once it reports
 * ready, restores owned purchases. Purchases and restores are stored as Preferences flags that
 * PurchaseEntitlements reads. Results reach the one PurchaseCallback set with setListener. The buy
 * methods do nothing until isReady(), and the hosting Activity must forward its results to
 * onActivityResult for completed purchases to be granted. The SKU of the last buy is kept so
 * retryPending can repeat it.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.torsavia.cast.xcast.MyApplication;

public class PurchaseManager {
    private static final String TAG = "zm";
    private HuaweiIapHelper billing;
    /**
     * Set when the helper reports onReady and never reset; after release() isReady still turns
     * false because billing is null.
     */
    private boolean ready;
    private PurchaseCallback listener;
    /**
     * SKU of the latest buy call that passed the readiness check; null after clearPending.
     */
    private String pendingSku;

    public interface PurchaseCallback {
        void onOwnedLoaded();

        void onPurchased(String sku, InAppPurchaseData data);

        void onError(int code, Throwable error);
    }

    public void setListener(PurchaseCallback callback) {
        this.listener = callback;
    }

    /**
     * The application context serves the helper's later queries, the activity its environment
     * check. onReady starts a restore, and a purchase is granted before the listener hears of it.
     */
    public void connect(Activity activity) {
        if (!HuaweiIapHelper.isAvailable(MyApplication.getInstance())) {
            return;
        }
        billing = HuaweiIapHelper.create(activity, MyApplication.getInstance(), new HuaweiIapHelper.IapListener() {
            @Override
            public void onReady() {
                ready = true;
                restorePurchases();
            }

            @Override
            public void onPurchased(String sku, InAppPurchaseData data) {
                grantEntitlement(sku);
                if (listener != null) {
                    listener.onPurchased(sku, data);
                }
            }

            @Override
            public void onError(int code, Exception error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
        billing.start();
    }

    /**
     * Sets the flag PurchaseEntitlements reads for the SKU; unknown SKUs are ignored, and flags
     * are only ever set to true here.
     */
    private void grantEntitlement(String sku) {
        switch (sku) {
            case "com.camerasideas.xcast.removead":
                Preferences.putBoolean("VCLJLJL", true);
                break;
            case "com.torsavia.xcast.bookmarks_history":
                Preferences.putBoolean("cvlfcf", true);
                break;
            case "com.torsavia.xcast.recent_videos":
                Preferences.putBoolean("eovlfdljf", true);
                break;
            case "com.torsavia.xcast.pro":
                Preferences.putBoolean("s7vkQunh", true);
                break;
        }
    }

    /**
     * Clean and partial replies are handled alike: whatever was found is granted and onOwnedLoaded
     * follows.
     */
    private void restorePurchases() {
        if (billing == null) {
            return;
        }
        billing.loadOwned(new HuaweiIapHelper.OwnedCallback() {
            @Override
            public void onOwned(java.util.Set<String> inApp, java.util.Set<String> subs) {
                grantOwnedProducts(inApp, subs);
                if (listener != null) {
                    listener.onOwnedLoaded();
                }
            }

            @Override
            public void onOwnedPartial(java.util.Set<String> inApp, java.util.Set<String> subs) {
                grantOwnedProducts(inApp, subs);
                if (listener != null) {
                    listener.onOwnedLoaded();
                }
            }
        });
    }

    /**
     * Grants only the four known SKUs found among in-app products and revokes nothing, so a flag
     * whose product is missing from the reply stays set.
     */
    private void grantOwnedProducts(java.util.Set<String> inApp, java.util.Set<String> subs) {
        if (inApp == null) return;
        if (inApp.contains("com.torsavia.xcast.pro")) {
            grantEntitlement("com.torsavia.xcast.pro");
        }
        if (inApp.contains("com.torsavia.xcast.bookmarks_history")) {
            grantEntitlement("com.torsavia.xcast.bookmarks_history");
        }
        if (inApp.contains("com.camerasideas.xcast.removead")) {
            grantEntitlement("com.camerasideas.xcast.removead");
        }
        if (inApp.contains("com.torsavia.xcast.recent_videos")) {
            grantEntitlement("com.torsavia.xcast.recent_videos");
        }
    }

    public boolean isReady() {
        // 初始化成功且客户端存在时即可使用
        return ready && billing != null;
    }

    /**
     * pendingSku is recorded only after the request is sent, and not at all when not ready; the
     * other buy methods follow the same order.
     */
    public void buyRemoveAds(Activity activity) {
        if (!isReady()) return;
        billing.purchase(activity, "com.camerasideas.xcast.removead");
        pendingSku = "com.camerasideas.xcast.removead";
    }

    public void buyBookmarks(Activity activity) {
        if (!isReady()) return;
        billing.purchase(activity, "com.torsavia.xcast.bookmarks_history");
        pendingSku = "com.torsavia.xcast.bookmarks_history";
    }

    public void buyRecentVideos(Activity activity) {
        if (!isReady()) return;
        billing.purchase(activity, "com.torsavia.xcast.recent_videos");
        pendingSku = "com.torsavia.xcast.recent_videos";
    }

    public void buyPro(Activity activity) {
        if (!isReady()) return;
        billing.purchase(activity, "com.torsavia.xcast.pro");
        pendingSku = "com.torsavia.xcast.pro";
    }

    public interface EntitlementCallback {
        void onResult(boolean success);
    }

    /**
     * Reports true only when both owned queries succeeded without parse errors; a partial reply
     * still grants what it found but reports false.
     */
    public void queryOwned(EntitlementCallback callback) {
        // 未就绪时直接返回失败
        if (!isReady()) {
            callback.onResult(false);
            return;
        }
        billing.loadOwned(new HuaweiIapHelper.OwnedCallback() {
            @Override
            public void onOwned(java.util.Set<String> inApp, java.util.Set<String> subs) {
                grantOwnedProducts(inApp, subs);
                callback.onResult(true);
            }

            @Override
            public void onOwnedPartial(java.util.Set<String> inApp, java.util.Set<String> subs) {
                grantOwnedProducts(inApp, subs);
                callback.onResult(false);
            }
        });
    }

    public void clearPending() {
        pendingSku = null;
    }

    /**
     * Reissues the buy for the stored SKU, which goes through the readiness check again and
     * records the SKU anew; a null SKU only logs.
     */
    public void retryPending(Activity activity) {
        if(this.pendingSku == null) {
            Log.i(TAG, "retry: failed with action :" + pendingSku);
            return;
        }
        String pending = this.pendingSku;
        switch (pending) {
            case "com.camerasideas.xcast.removead":
                buyRemoveAds(activity);
                break;
            case "com.torsavia.xcast.bookmarks_history":
                buyBookmarks(activity);
                break;
            case "com.torsavia.xcast.recent_videos":
                buyRecentVideos(activity);
                break;
            case "com.torsavia.xcast.pro":
                buyPro(activity);
                break;
            default:
                Log.i(TAG, "retry: failed with action :" + pendingSku);
        }
    }

    // HMS 付款流程回传
    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (billing != null && billing.handleResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the helper's listener before dropping it, so replies still in flight are ignored;
     * connect must run again before buying.
     */
    public void release() {
        if (billing != null) {
            billing.release();
            billing = null;
        }
    }
}
