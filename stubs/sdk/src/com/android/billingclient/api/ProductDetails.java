// Stand-in for Play Billing's ProductDetails: a product id with its one-time price.
package com.android.billingclient.api;

/**
 * Holds only an id and a formatted one-time price.
 */
public class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, OneTimePurchaseOfferDetails offer) { this.id = id; this.offer = offer; }

    public String getProductId() { return id; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    public static class OneTimePurchaseOfferDetails {
        private final String formatted;

        OneTimePurchaseOfferDetails(String formatted) { this.formatted = formatted; }

        public String getFormattedPrice() { return formatted; }
    }
}
