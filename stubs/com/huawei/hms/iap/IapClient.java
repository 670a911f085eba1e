// Stand-in for Huawei IAP's IapClient: the environment is ready, owned purchases come from the
// stand-in's store, and a purchase opens CheckoutActivity, which takes no payment.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashSet;

public class IapClient {
    private final Context context;

    IapClient(Context context) {
        this.context = context;
    }

    /**
     * The environment is always ready here; the real client can fail this when the user is not
     * signed in with a HUAWEI ID or the region lacks IAP.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new OwnedPurchasesResult(new ArrayList<>(Iap.store(context)
                .getStringSet("owned_" + req.getPriceType(), new HashSet<String>()))), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent checkout = new Intent(context, CheckoutActivity.class)
                .putExtra(CheckoutActivity.EXTRA_PRODUCT_ID, req.getProductId());
        return new Task<>(new PurchaseIntentResult(new Status(0, "checkout", checkout)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(CheckoutActivity.EXTRA_RETURN_CODE, -1),
                data.getStringExtra(CheckoutActivity.EXTRA_PURCHASE_DATA),
                data.getStringExtra(CheckoutActivity.EXTRA_ERR_MSG));
    }
}
