// Stand-in for Play Billing's BillingClient: connects OK, prices from its own table, a flow ends unpaid unless a test set a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Unlike Play Billing, no store is contacted. Setup always succeeds. Prices come from the fixed
 * PRICES table and the product type is ignored. A billing flow shows no UI and reports
 * USER_CANCELED with a null list, unless setNextPurchase named that product. Acknowledging always
 * reports OK, whatever the token.
 */
public class BillingClient {
    public interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; }
    public interface ProductType { String INAPP = "inapp"; }

    private static final String[][] PRICES = {
            {"remove_ads_month", "$1.99"}, {"remove_ads_year", "$9.99"}, {"vip_tips_week", "$2.99"}, {"vip_tips_month", "$7.99"}};
    private static String nextPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /** Test hook: the next billing flow for this product ends paid (one PURCHASED, unacknowledged purchase). */
    public static void setNextPurchase(String productId) { nextPurchase = productId; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            for (String[] row : PRICES)
                if (row[0].equals(p.id))
                    found.add(new ProductDetails(row[0], new ProductDetails.OneTimePurchaseOfferDetails(row[1])));
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.products.get(0).details.getProductId();
        boolean paid = id.equals(nextPurchase);
        if (paid) nextPurchase = null;
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED),
                paid ? Collections.singletonList(new Purchase(UUID.randomUUID().toString())) : null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }
}
