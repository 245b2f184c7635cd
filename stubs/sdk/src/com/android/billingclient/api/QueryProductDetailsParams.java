// Stand-in for Play Billing's QueryProductDetailsParams: the product ids asked.
package com.android.billingclient.api;

import java.util.List;

/**
 * The product type is ignored, so only the ids reach queryProductDetailsAsync.
 */
public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> list;

        public Builder setProductList(List<Product> l) { list = l; return this; }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(list); }
    }

    public static class Product {
        final String id;

        private Product(String id) { this.id = id; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String id;

            public Builder setProductId(String id) { this.id = id; return this; }

            public Builder setProductType(String type) { return this; }

            public Product build() { return new Product(id); }
        }
    }
}
