// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing Library 1.x): the
// product a purchase flow is for. The flow never grants anything here, so it carries nothing.
package com.android.billingclient.api;

public class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The sku is dropped here; the library's builder keeps it for the purchase flow.
         */
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
