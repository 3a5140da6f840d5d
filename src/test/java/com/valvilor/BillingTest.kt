/*
 * Drives the upgrade dialog that a tap on row 8 opens, against the BillingClient whose static
 * setupResponse, productsListed and ownedSkus each test sets. Results are read from the dialog's
 * state, the latest alert's message, the MainActivity and BillingManager log tags, and the
 * database rows. Every test begins with startMain, so the first track is already playing.
 */
package com.valvilor

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.valvilor.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class BillingTest : AppTest() {

    private fun openUpgrade(main: MainActivity): Dialog {
        // Row 8 is a locked track in the seeded list, so a tap opens the upgrade dialog instead of
        // playing it.
        tapRow(main, 8)
        return ShadowDialog.getLatestDialog()
    }

    private fun latestMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun upgradeQueriesTheProductAndLaunchesAPurchaseThatStaysUnpaid() {
        val main = startMain()
        val upgrade = openUpgrade(main)
        // Cleared so the log checks see only what the upgrade tap writes.
        ShadowLog.clear()
        upgrade.findViewById<Button>(R.id.btUpgrade).performClick()
        idle()
        assertFalse(upgrade.isShowing)
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg == Constants.PRODUCT_NAME })
        // The purchase flow is expected to end with USER_CANCELED, which BillingManager logs with
        // the code at the end of the message.
        assertTrue(ShadowLog.getLogsForTag("BillingManager").any { it.msg.endsWith("${BillingResponse.USER_CANCELED}") })
        assertTrue(rows().none { it.isPurchased() == 1 })
        assertTrue(playing(0))
    }

    @Test
    fun closeIconClosesTheUpgradeDialog() {
        val upgrade = openUpgrade(startMain())
        upgrade.findViewById<ImageView>(R.id.ivClose).performClick()
        assertFalse(upgrade.isShowing)
    }

    @Test
    fun failedSetupShowsItsErrorAndKeepsTheUpgradeDialog() {
        for ((response, message) in listOf(BillingResponse.BILLING_UNAVAILABLE to R.string.error_billing_unavailable,
                BillingResponse.ERROR to R.string.error_billing_default)) {
            // Each pass builds a full screen set. closeScreens at the end of the loop body
            // destroys it and resets BillingClient before the next response is tried.
            BillingClient.setupResponse = response
            val main = startMain()
            val upgrade = openUpgrade(main)
            upgrade.findViewById<Button>(R.id.btUpgrade).performClick()
            assertEquals(main.getString(message), latestMessage())
            assertTrue(upgrade.isShowing)
            closeScreens()
        }
    }

    @Test
    fun missingProductShowsItsError() {
        BillingClient.productsListed = false
        val main = startMain()
        openUpgrade(main).findViewById<Button>(R.id.btUpgrade).performClick()
        idle()
        assertEquals(main.getString(R.string.error_no_skus), latestMessage())
    }

    @Test
    fun ownedProductUnlocksEveryTrackAndPlaysTheSelectedOne() {
        val main = startMain()
        openUpgrade(main).dismiss()
        BillingClient.ownedSkus.add(Constants.PRODUCT_NAME)
        // The test relies on pause and resume to read purchases again, now with the product owned.
        // Row 8, tapped earlier, then plays and every row is marked purchased.
        controllers.last().pause().resume()
        waitFor { playing(8) && rows().all { it.isPurchased() == 1 } }
        tapRow(main, 7)
        waitFor { playing(7) }
    }
}
