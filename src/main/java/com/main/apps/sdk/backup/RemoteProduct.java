/*
 * Names a product, its promo text and the prices it offers.
 */
package com.main.apps.sdk.backup;

public class RemoteProduct {

    public String name;
    public String promo;
    public RemotePrice[] prices;
}
