/*
 * Pairs a display text and value with a store id and the Play Billing ProductDetails for that
 * product, all set once through the constructor.
 */
package com.main.apps.sdk.backup;

import com.android.billingclient.api.ProductDetails;

public class RemotePrice {

    public String text;
    public String value;
    public String store_id;
    public ProductDetails store_sku_details;

    public RemotePrice(String text, String value, String store_id, ProductDetails store_sku_details){
        this.text = text;
        this.value = value;
        this.store_id = store_id;
        this.store_sku_details = store_sku_details;
    }

}
