/*
 * Connects to the Play Billing library and acts on in-app purchases of the "adfree" and
 * "featured_bg" products. Only MainActivity creates the billing client in onCreate, so
 * queryOwnedPurchases, querySkuPrice and purchaseProduct need that client and a finished
 * connection. Once setup succeeds, owned purchases are replayed through handlePurchase, and new
 * ones reach the same method through onPurchasesUpdated. An "adfree" purchase sets
 * notificationsPending, which BaseAdActivity reads when deciding on ads, while "featured_bg" is
 * reported to the server and consumed only after the server confirms.
 */
package br.com.welvilio.intoyou.base;

import android.os.Bundle;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.model.response.BaseResponse;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends ProtectedActivity implements PurchasesUpdatedListener {

    /**
     * Stays null unless initBillingClient has run.
     */
    private BillingClient billingClient;

    private void handlePurchase(final Purchase purchase) {
        if (purchase != null) {
            final String sku = purchase.getSku();
            // "adfree" is never consumed here, so it stays owned and comes back from
            // queryOwnedPurchases on every connection, setting the flag again; a flag set after
            // BaseAdActivity.onCreate has decided does not undo ads already set up for that
            // screen.
            if (sku.equals("adfree")) {
                notificationsPending = true;
            } else if (sku.equals("featured_bg")) {
                // The local date is saved before the server call, so it is kept even if the update
                // fails.
                Prefs.putLong(this, "prefRewardFeaturedBgLastDate", ServerClock.now());
                long lastDate = ServerClock.now();
                if (ProtectedActivity.user != null) {
                    serverClient.updateRewardFeaturedBg(this, ProtectedActivity.user.id, lastDate, new br.com.welvilio.intoyou.api.ResultCallback() {
                        @Override
                        public void onResult(Object response) {
                            if (response != null && response instanceof BaseResponse) {
                                BaseResponse baseResponse = (BaseResponse) response;
                                // Consumption waits for a successful reply; if the call fails or
                                // sucesso is false the purchase stays owned and is handled again
                                // on the next successful billing setup.
                                if (baseResponse.sucesso) {
                                    final Purchase purchase2 = purchase;
                                    final String productSku = purchase2.getPurchaseToken();
                                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(int responseCode, String purchaseToken) {

                                        }
                                    };
                                    // consumeAsync takes the purchase token, held here in
                                    // productSku, and the empty listener ignores the outcome.
                                    billingClient.consumeAsync(productSku, consumeResponseListener);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    protected void initBillingClient() {
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                // 0 is the OK response code; on any other code owned purchases are not replayed.
                if (responseCode == 0) {
                    queryOwnedPurchases();
                }
            }
        });
    }

    protected void queryOwnedPurchases() {
        if (billingClient.isReady()) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
            if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String sku = purchase.getSku();
                if (sku.equals("adfree")) {
                    // The message is shown before handlePurchase runs, once for each purchase in
                    // the update.
                    showError("adfree_purchase");
                } else if (sku.equals("featured_bg")) {
                    showError("featuredBg_purchase");
                }
                handlePurchase(purchase);
            }
        }
    }

    public void querySkuPrice(String sku, final ResultCallback callback) {
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);

            SkuDetailsParams.Builder params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                    // The callback fires only with the price of the first detail entry; on an
                    // error or an empty list it is never called, so callers must not wait on it.
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetails != null && skuDetails.size() > 0) {
                        String price = skuDetails.get(0).getPrice();
                        callback.onResult(price);
                    }
                }
            });
        }
    }

    public void purchaseProduct(String sku) {
        if (billingClient.isReady()) {
            // The flow launches only when this feature check returns OK; otherwise the call ends
            // without any result.
            int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
            if (responseCode == BillingClient.BillingResponse.OK) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.launchBillingFlow(BillingActivity.this, flowParams);
            }
        }
    }

    public interface ResultCallback {
        /**
         * This ResultCallback is separate from the api package one passed to serverClient in
         * handlePurchase.
         */
        void onResult(Object... args);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof MainActivity) {
            initBillingClient();
        }
    }
}
