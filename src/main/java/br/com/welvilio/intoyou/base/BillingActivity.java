package br.com.welvilio.intoyou.base;

import android.os.Bundle;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.api.ApiCallback;
import br.com.welvilio.intoyou.model.remote.response.BaseResponse;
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

    private BillingClient billingClient;

    private void handlePurchase(final Purchase purchase) {
        if (purchase != null) {
            final String sku = purchase.a();
            if (sku.equals("adfree")) {
                notificationsPending = true;
            } else if (sku.equals("featured_bg")) {
                Prefs.putLong(this, "prefRewardFeaturedBgLastDate", ServerClock.now());
                long lastDate = ServerClock.now();
                if (ProtectedActivity.user != null) {
                    sessionTracker.updateUserRewardFeaturedBg(this, ProtectedActivity.user.id, lastDate, new ApiCallback() {
                        @Override
                        public void onResponse(Object response) {
                            if (response != null && response instanceof BaseResponse) {
                                BaseResponse baseResponse = (BaseResponse) response;
                                if (baseResponse.sucesso) {
                                    final Purchase purchase2 = purchase;
                                    final String productSku = purchase2.b();
                                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(int responseCode, String purchaseToken) {

                                        }
                                    };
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
        billingClient = BillingClient.newBuilder(this).setListener(this).a();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void a() {

            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    queryOwnedPurchases();
                }
            }
        });
    }

    protected void queryOwnedPurchases() {
        if (billingClient.a()) {
            Purchase.PurchasesResult purchasesResult = billingClient.b("inapp");
            if (purchasesResult != null && purchasesResult.a() != null) {
                for (Purchase purchase : purchasesResult.a()) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String sku = purchase.a();
                if (sku.equals("adfree")) {
                    logEvent("adfree_purchase");
                } else if (sku.equals("featured_bg")) {
                    logEvent("featuredBg_purchase");
                }
                handlePurchase(purchase);
            }
        }
    }

    public void querySkuPrice(String sku, final ResultCallback callback) {
        if (billingClient.a()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);

            SkuDetailsParams.Builder params = SkuDetailsParams
                    .c()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.a(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetails != null && skuDetails.size() > 0) {
                        String price = skuDetails.get(0).a();
                        callback.onResult(price);
                    }
                }
            });
        }
    }

    public void purchaseProduct(String sku) {
        if (billingClient.a()) {
            int responseCode = billingClient.a(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
            if (responseCode == BillingClient.BillingResponse.OK) {
                BillingFlowParams flowParams = BillingFlowParams.h()
                        .a(sku)
                        .b(BillingClient.SkuType.INAPP)
                        .a();
                billingClient.launchBillingFlow(BillingActivity.this, flowParams);
            }
        }
    }

    public interface ResultCallback {
        void onResult(Object... args);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof MainActivity) {
            initBillingClient();
        }
    }
}
