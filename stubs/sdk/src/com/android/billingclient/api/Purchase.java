// Stand-in for Play Billing's Purchase: a purchased, unacknowledged product with its token.
package com.android.billingclient.api;

public class Purchase {
    public interface PurchaseState { int PURCHASED = 1; }

    private final String token;

    Purchase(String token) { this.token = token; }

    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    /**
     * Fixed false here; real purchases report their acknowledgement.
     */
    public boolean isAcknowledged() { return false; }

    public String getPurchaseToken() { return token; }
}
