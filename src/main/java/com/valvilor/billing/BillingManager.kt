/*
 * Wraps the Play billing client for one activity. Building the client registers this object as its
 * purchase listener, and the init block starts the connection at once. When setup reports OK, the
 * listener first hears that setup finished and then gets the owned in-app purchases. Any other
 * code is only stored in billingClientResponseCode. Purchases from the store's own callback and
 * from queryPurchases both pass through onPurchasesUpdated, and only an OK code with a non-null
 * list reaches the listener. destroy ends the connection.
 */
package com.valvilor.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Connects to the store's billing client and reports to its listener when setup finished and
 * which purchases are owned.
 */
class BillingManager(private val activity: Activity, private val updatesListener: BillingUpdatesListener)
    : PurchasesUpdatedListener {

    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()

        fun onPurchasesUpdated(purchases: List<Purchase>)
    }

    private val TAG = BillingManager::class.java.simpleName
    /**
     * setListener(this) sends the results of launched purchase flows back through
     * onPurchasesUpdated below.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).build()

    /**
     * The setup's response, -1 until setup finished.
     */
    var billingClientResponseCode: Int = -1
        private set

    init {
        // Setup begins during construction, so a caller needs no separate start call.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                // Stored before the OK check, so a caller can tell a failed setup (any code other
                // than -1 and OK) from one still pending.
                billingClientResponseCode = responseCode
                if (responseCode == BillingResponse.OK) {
                    updatesListener.onBillingClientSetupFinished()
                    // Owned purchases are fetched only after setup-finished has been announced, so
                    // the listener sees that call before its first purchase list.
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
            }
        })
    }

    fun querySkuDetailsAsync(itemType: String, skuList: List<String>, listener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build()
        billingClient.querySkuDetailsAsync(params, listener)
    }

    fun initiatePurchaseFlow(skuId: String, skuType: String) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build())
    }

    /**
     * Reports the owned in-app purchases to the listener.
     */
    fun queryPurchases() {
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // Goes through the same handler as store callbacks, so a failed query is logged there and
        // never reaches the listener.
        onPurchasesUpdated(result.responseCode, result.purchasesList)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingResponse.OK && purchases != null) {
            updatesListener.onPurchasesUpdated(purchases)
        } else {
            Log.w(TAG, "Purchases not updated, response code: $responseCode")
        }
    }

    fun destroy() {
        billingClient.endConnection()
    }
}
