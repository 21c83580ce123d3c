// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library 1.x): a product as
// the store lists it.
package com.android.billingclient.api;

public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
