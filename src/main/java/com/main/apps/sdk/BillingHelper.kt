/*
 * Wraps one shared Play Billing client for one-time in-app products. downloadPrices turns product
 * ids into a details query, and queryProducts connects and hands the returned ProductDetails to
 * the caller. buyProduct opens the purchase screen, and consumePurchasedProduct acknowledges a
 * completed purchase. Purchase results arrive through the client-wide purchasesUpdatedListener,
 * which forwards them to the listener stored by the latest buyProduct. buyProduct needs an
 * existing client, so downloadPrices or consumePurchasedProduct must run first.
 */
package com.main.apps.sdk

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.main.apps.sdk.BillingHelperListeners.BillingHelpersPriceDownloadListener
import com.main.apps.sdk.BillingHelperListeners.BillingHelpersProductPurchasedListener
import com.main.apps.sdk.BillingHelperListeners.BillingHelpersPurchaseConsumedListener

object BillingHelper {

    /**
     * Created only by the methods that take a Context; buyProduct dereferences it with !! and
     * never creates it.
     */
    private var billingClient: BillingClient? = null
    /**
     * Overwritten by each buyProduct call, so only the most recent purchase flow's listener
     * receives purchase updates.
     */
    var currentListeners: BillingHelpersProductPurchasedListener? = null

    private fun initBillingClient(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener (purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    // Initialize a PurchasesUpdatedListener.
    private val purchasesUpdatedListener = PurchasesUpdatedListener {billingResult, billing ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billing != null) {
                // Failed or cancelled flows and a null purchase list stop here, so the listener
                // only sees successful results.
                currentListeners?.onProductPurchased(billing)
        }
    }

    private fun queryProducts(context: Context, products: QueryProductDetailsParams, listeners: BillingHelpersPriceDownloadListener) {
        if (billingClient == null) {
            initBillingClient(context)
        }
        // Connects on every query, and the details request is sent only after setup reports OK. A
        // disconnect does nothing until the next query starts a new connection.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The BillingClient is ready. You can query purchases here.
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient!!.queryProductDetailsAsync(products) {result, productDetailsList ->
                        listeners.onPricesDownloaded(productDetailsList)
                    }
                }
            }
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        })
    }

    fun buyProduct(productDetails: ProductDetails, activity: Activity, listeners: BillingHelpersProductPurchasedListener) {
        // Stored before launching so the asynchronous purchasesUpdatedListener can reach this
        // caller when the flow ends.
        currentListeners = listeners
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the billing flow
        billingClient!!.launchBillingFlow(activity, billingFlowParams)
    }

    fun consumePurchasedProduct(context: Context, purchase: Purchase, listeners: BillingHelpersPurchaseConsumedListener) {
        if (billingClient == null) {
            initBillingClient(context)
        }
        val mPurchase: Purchase = purchase

        // Make sure we have a purchase to acknowledge
        if (mPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Pending purchases and ones already acknowledged are skipped without any callback;
            // otherwise the listener runs once acknowledgePurchase completes.
            if(!mPurchase.isAcknowledged) {
                // Build acknowledge params
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(mPurchase.purchaseToken)
                    .build()

                // Acknowledge the purchase asynchronously
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    listeners.onPurchaseConsumed()
                }
            }
        }
    }

    fun downloadPrices(context: Context, prices: List<String>, listeners: BillingHelpersPriceDownloadListener) {
        val products: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        prices.forEach {
            products.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }
        // For example, an empty id list gives no products, so onError fires and no client is
        // built; two ids give two INAPP entries in one query.
        if(products.isEmpty()){
            listeners.onError()
            return
        }
        val productsToCheck = QueryProductDetailsParams.newBuilder().setProductList(products)
        // Builds a fresh client on every call and replaces any earlier one, so queryProducts finds
        // it non-null and skips its own setup.
        initBillingClient(context)
        queryProducts(context, productsToCheck.build(), listeners)
    }
}
