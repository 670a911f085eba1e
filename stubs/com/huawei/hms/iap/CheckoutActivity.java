// Stand-in for Huawei IAP's checkout screen: there is no payment service here, so it answers at
// once that the purchase did not go through.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CheckoutActivity extends Activity {
    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_RETURN_CODE = "returnCode";
    static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    static final String EXTRA_ERR_MSG = "errMsg";
    static final int PAYMENT_FAILED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_RETURN_CODE, PAYMENT_FAILED).putExtra(EXTRA_ERR_MSG,
                "no payment service: " + getIntent().getStringExtra(EXTRA_PRODUCT_ID) + " not bought"));
        finish();
    }
}
