/*
 * Groups the callbacks BillingHelper reports through: purchases from the billing flow, downloaded
 * product details or an empty request, and a finished acknowledgement.
 */
package com.main.apps.sdk

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class BillingHelperListeners {
    interface BillingHelpersProductPurchasedListener {
        fun onProductPurchased(purchases: MutableList<Purchase>)
    }

    interface BillingHelpersPriceDownloadListener {
        fun onPricesDownloaded(productDetailsList:  MutableList<ProductDetails>)
        fun onError()
    }

    interface BillingHelpersPurchaseConsumedListener {
        fun onPurchaseConsumed()
    }
}
