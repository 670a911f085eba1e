// Stand-in for Huawei IAP's Iap entry point. The account's owned purchases live in the stand-in's
// own preferences; nothing is owned until a test's own call adds a purchase.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("hms_iap_stand_in", Context.MODE_PRIVATE);
    }

    /** Test hook: the billing side reports this purchase data (JSON) as owned for priceType. */
    public static void addOwnedPurchase(Context context, int priceType, String inAppPurchaseData) {
        Set<String> owned = new HashSet<>(store(context).getStringSet("owned_" + priceType, new HashSet<String>()));
        owned.add(inAppPurchaseData);
        store(context).edit().putStringSet("owned_" + priceType, owned).apply();
    }
}
