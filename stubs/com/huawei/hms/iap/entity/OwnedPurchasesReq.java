// Stand-in for Huawei IAP's OwnedPurchasesReq: which price type's owned purchases to list.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
