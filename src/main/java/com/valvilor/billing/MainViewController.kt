/*
 * Turns BillingManager's callbacks into MainActivity calls. When setup finishes, it calls
 * onBillingManagerSetupFinished(false). Each purchase list recomputes packagePurchased and
 * refreshes the UI, which reads the flag back through isPackagePurchased.
 */
package com.valvilor.billing

import com.android.billingclient.api.Purchase
import com.valvilor.MainActivity
import com.valvilor.utils.Constants

/**
 * Takes BillingManager's reports for MainActivity and remembers whether the upgrade is owned.
 */
class MainViewController(private val activity: MainActivity) {

    private var packagePurchased = false

    val updateListener: BillingManager.BillingUpdatesListener = object : BillingManager.BillingUpdatesListener {
        override fun onBillingClientSetupFinished() {
            activity.onBillingManagerSetupFinished(false)
        }

        override fun onPurchasesUpdated(purchases: List<Purchase>) {
            // Recomputed from the whole list each time, so a list without Constants.PRODUCT_NAME
            // turns the flag back to false.
            packagePurchased = purchases.any { it.sku == Constants.PRODUCT_NAME }
            activity.showRefreshedUi()
        }
    }

    fun isPackagePurchased() = packagePurchased
}
