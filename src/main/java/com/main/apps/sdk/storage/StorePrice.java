/*
 * Plain price record with an int value, display text and a store_id string.
 */
package com.main.apps.sdk.storage;

public class StorePrice {

    public int value;
    public String text;

    public String store_id;
}
