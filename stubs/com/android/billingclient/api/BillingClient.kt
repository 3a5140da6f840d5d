/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry serves:
 * only the members that BillingManager and MainActivity call. There is no Play Store here, so
 * this plays its part plainly: setup answers setupResponse (OK), product details are those asked
 * for, a purchase flow completes no purchase (unpaid) and the owned purchases are ownedSkus
 * (none). Only a test's own call changes these answers. Asynchronous answers arrive on the main
 * thread after the call returns, as from a service connection.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val purchasesListener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener!!)
    }

    companion object {
        var setupResponse = BillingResponse.OK
        var productsListed = true
        val ownedSkus = mutableListOf<String>()

        fun newBuilder(context: Context) = Builder()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        mainHandler.post { listener.onBillingSetupFinished(setupResponse) }
    }

    fun endConnection() {
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = if (productsListed) params.skus.map { SkuDetails(it, params.type) } else emptyList()
        mainHandler.post { listener.onSkuDetailsResponse(BillingResponse.OK, details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        mainHandler.post { purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null) }
        return BillingResponse.OK
    }

    fun queryPurchases(skuType: String) =
            Purchase.PurchasesResult(BillingResponse.OK, ownedSkus.map { Purchase(it) })
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)

    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?)
}

class SkuDetails(val sku: String, val type: String) {
    val description = sku
}

class Purchase(val sku: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>)
}

class SkuDetailsParams(val type: String, val skus: List<String>) {
    class Builder {
        private var type = ""
        private var skus = listOf<String>()

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }

        fun setType(type: String) = apply { this.type = type }

        fun build() = SkuDetailsParams(type, skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val sku: String, val type: String) {
    class Builder {
        private var sku = ""
        private var type = ""

        fun setSku(sku: String) = apply { this.sku = sku }

        fun setType(type: String) = apply { this.type = type }

        fun build() = BillingFlowParams(sku, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
