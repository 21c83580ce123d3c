// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library 1.x). There is no
// Play Store here: the client connects and answers unpaid. Nothing is priced and nothing is owned
// unless a test sets that with setStore, and a purchase flow never grants anything. Answers come
// on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    private static final Map<String, String> prices = new HashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the in-app products' prices (by sku) and the skus the user owns.
     */
    public static synchronized void setStore(Map<String, String> skuPrices, List<String> ownedSkus) {
        prices.clear();
        prices.putAll(skuPrices);
        purchases.clear();
        for (String sku : ownedSkus) {
            purchases.add(new Purchase(sku, UUID.randomUUID().toString()));
        }
    }

    /**
     * The context is ignored. In the Play Billing Library, build() throws IllegalArgumentException
     * when the context or the purchases-updated listener is null, but this stub accepts both.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The feature argument is ignored, so every feature answers FEATURE_NOT_SUPPORTED.
     */
    public int isFeatureSupported(String feature) {
        // Not a VR device.
        return BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /**
     * This does not check isReady: it answers before startConnection too, whereas the library
     * reports the service as disconnected in that case.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<Purchase>());
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (SkuType.INAPP.equals(params.type) && prices.containsKey(sku)) {
                    details.add(new SkuDetails(prices.get(sku)));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // There is no store to buy from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        boolean owned = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    owned = purchases.remove(purchase);
                    break;
                }
            }
        }
        final int responseCode = owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
