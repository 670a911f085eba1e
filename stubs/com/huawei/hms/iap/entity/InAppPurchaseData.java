// Stand-in for Huawei IAP's InAppPurchaseData: one purchase, parsed from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final int purchaseState;
    private final String subscriptionId;

    /**
     * Only these three fields are read; the real class exposes many more from the same JSON.
     */
    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        productId = object.optString("productId", null);
        purchaseState = object.optInt("purchaseState", -1);
        subscriptionId = object.optString("subscriptionId", null);
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }
}
