/*
 * Wraps the HMS in-app purchase client. Construction checks the purchase environment and reports
 * readiness, purchase() opens a payment screen, handleResult() turns that screen's returned intent
 * into a purchase or an error, and loadOwned() lists owned products and subscriptions. Readiness,
 * purchase and error reports go to the single IapListener in callback; release() clears it so
 * later asynchronous replies are dropped. The payment screen is started with request code 7492, so
 * the hosting activity must pass its results to handleResult, which handles only that code.
 * loadOwned reports through its own OwnedCallback instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class HuaweiIapHelper {
    /**
     * Receives readiness, purchase and error reports; null after release(), and every use checks
     * for null first.
     */
    private IapListener callback;
    /**
     * Used for the HMS client in handleResult and owned-purchase queries, where no Activity is
     * passed in.
     */
    private Context context;

    public interface IapListener {
        void onReady();
        void onPurchased(String sku, InAppPurchaseData purchaseData);
        void onError(int code, Exception e);
    }

    /**
     * The returned helper has already started its environment check.
     */
    public static HuaweiIapHelper create(Activity activity, Context context, IapListener callback) {
        return new HuaweiIapHelper(activity, context, callback);
    }

    private HuaweiIapHelper(Activity activity, Context context, IapListener callback) {
        this.context = context;
        this.callback = callback;

        initClient(activity);
    }

    /**
     * Asks the HMS client whether purchases can be made here; success calls onReady on the
     * listener, while failure is only logged, and only for IapApiException, so the listener hears
     * nothing.
     */
    private void initClient(Activity activity) {
        Iap.getIapClient(activity).isEnvReady().a(new rr() {
            @Override
            public void onSuccess(Object result) {
                isEnvReady((IsEnvReadyResult) result);
            }
            public void isEnvReady(IsEnvReadyResult result) {
                if (HuaweiIapHelper.this.callback != null) {
                    HuaweiIapHelper.this.callback.onReady();
                }
                Log.d("HW_IAP", "hw iap init success.");
            }
        }).a(new rq() {
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) exception;
                    Log.e("HW_IAP", "hw iap init failed : " + apiException.getStatus());
                }
            }
        });
    }

    public static boolean isAvailable(Context context) {
        return true;
    }

    public void start() {
    }

    public void release() {
        this.callback = null;
    }

    /**
     * Requests price type 0, the value collectOwned reads as product ids rather than subscription
     * ids, with a constant developer payload. When the returned status carries a resolution, it is
     * started on the activity with request code 7492, which handleResult matches later.
     */
    public void purchase(Activity activity, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(0);
        req.setDeveloperPayload("Payload");
        Iap.getIapClient(activity).createPurchaseIntent(req).a(new rr() {
            @Override
            public void onSuccess(Object result) {
                PurchaseIntent((PurchaseIntentResult) result);
            }
            public void PurchaseIntent(PurchaseIntentResult result) {
                Status status = result.getStatus();
                if (status.hasResolution()) {
                    try {
                        // Failure to launch the payment screen is reported to the listener as
                        // -10087.
                        status.startResolutionForResult(activity, 7492);
                    } catch (IntentSender.SendIntentException exception) {
                        if (HuaweiIapHelper.this.callback != null) {
                            HuaweiIapHelper.this.callback.onError(-10087, exception);
                        }
                    }
                }
            }
        }).a(new rq() {
            @Override
            public void onFailure(Exception exception) {
                // Kept when the exception is not an IapApiException; otherwise replaced by its
                // status code.
                int code = -10086;
                if (exception instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) exception;
                    apiException.getStatus();
                    code = apiException.getStatusCode();
                    Log.e("HW_IAP", "onFailure: " + apiException.getStatus());
                }
                if (callback != null) {
                    callback.onError(code, exception);
                }
                exception.printStackTrace();
            }
        });
    }

    /**
     * Returns false only when requestCode is not 7492, so the caller can handle other results;
     * every path for 7492 returns true.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 7492) {
            return false;
        }
        if (data != null) {
            PurchaseResultInfo purchaseResult = Iap.getIapClient(context).parsePurchaseResultInfoFromIntent(data);
            int returnCode = purchaseResult.getReturnCode();
            // Return code 0 or 60051 with parseable purchase JSON gives onPurchased with the
            // product id from that JSON; any other code, null purchase data or a JSON parse
            // failure falls through to onError with the return code and error message.
            if (returnCode == 0 || returnCode == 60051) {
                String inAppPurchaseData = purchaseResult.getInAppPurchaseData();
                if (inAppPurchaseData != null) {
                    InAppPurchaseData purchaseData = null;
                    try {
                        InAppPurchaseData parsedData = new InAppPurchaseData(inAppPurchaseData);
                        purchaseData = parsedData;
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    if (purchaseData != null) {
                        if (callback != null) {
                            callback.onPurchased(purchaseData.getProductId(), purchaseData);
                        }
                        return true;
                    }
                }
            }
            if (callback != null) {
                callback.onError(purchaseResult.getReturnCode(), new Exception(purchaseResult.getErrMsg()));
            }
            return true;
        }
        return true;
    }

    /**
     * Sends one owned-purchases query for the price type with the caller's handlers attached.
     */
    private void requestOwned(final int priceType, rr<OwnedPurchasesResult> onSuccess, rq onFailure) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        Iap.getIapClient(context).obtainOwnedPurchases(req).a(onSuccess).a(onFailure);
    }

    /**
     * Adds to owned the id of each purchase in the reply whose purchase state is 0: the product id
     * for price type 0, the subscription id otherwise. A malformed entry sets failed but the loop
     * continues; for example three entries, two with state 0 and one malformed, add two ids and
     * set failed. A query failure also sets failed, and done runs on both paths so the chain in
     * loadOwned goes on.
     */
    private void collectOwned(final int priceType, final java.util.Set<String> owned, final java.util.concurrent.atomic.AtomicBoolean failed, final Runnable done) {
        requestOwned(priceType, new rr() {
            @Override
            public void onSuccess(Object result) {
                onOwnedResult((OwnedPurchasesResult) result);
            }

            public void onOwnedResult(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (String data : result.getInAppPurchaseDataList()) {
                        try {
                            InAppPurchaseData purchaseData = new InAppPurchaseData(data);
                            if (purchaseData.getPurchaseState() == 0) {
                                owned.add(priceType == 0 ?
                                        purchaseData.getProductId() : purchaseData.getSubscriptionId());
                            }
                        } catch (JSONException e) {
                            failed.set(true);
                        }
                    }
                }
                done.run();
            }
        }, new rq() {
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) exception;
                    Log.e("HW_IAP", "onFailure: " + apiException.getStatus());
                }
                exception.printStackTrace();
                failed.set(true);
                done.run();
            }
        });
    }

    /**
     * Queries price type 0 into inApp and, only after that reply, price type 1 into subs, so the
     * requests never overlap and share one failed flag. If the second query fails, inApp keeps its
     * ids, subs stays empty and onOwnedPartial fires.
     */
    public void loadOwned(OwnedCallback callback) {
        final java.util.Set<String> inApp = new java.util.HashSet<String>();
        final java.util.Set<String> subs = new java.util.HashSet<String>();
        final AtomicBoolean failed = new AtomicBoolean(false);
        collectOwned(0, inApp, failed, new Runnable() {
            @Override
            public void run() {
                collectOwned(1, subs, failed, new Runnable() {
                    @Override
                    public void run() {
                        if (failed.get()) {
                            callback.onOwnedPartial(inApp, subs);
                        } else {
                            callback.onOwned(inApp, subs);
                        }
                    }
                });
            }
        });
    }

    /**
     * loadOwned calls one of these, never both, after its second query finishes.
     */
    public interface OwnedCallback {
        void onOwned(java.util.Set<String> inAppProducts, java.util.Set<String> subscriptions);
        void onOwnedPartial(java.util.Set<String> inAppProducts, java.util.Set<String> subscriptions);
    }
}
