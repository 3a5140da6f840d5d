/*
 * Checks screen-to-screen flow and the dialogs of BasicActivity. Taps do not launch activities for
 * real: the shadow's nextStartedActivity returns the intent a tap produced, and the test either
 * checks its class name or starts the activity itself. Dialog actions are observed on
 * ActivityFragmentCommunicator.dialogActionCommunicationObservable. A TestObserver subscribes
 * before the dialog appears, so each posted button label is recorded in order.
 */
package com.valvilor

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.lorsadex.commons.ActivityFragmentCommunicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class NavigationTest : AppTest() {

    @Test
    fun launcherIntentOpensWelcomeWithActionBarAndButton() {
        val welcome = startLauncher() as WelcomeActivity
        assertTrue(welcome.supportActionBar!!.isShowing)
        assertEquals(View.VISIBLE, welcome.findViewById<Button>(R.id.btBeginListening).visibility)
    }

    @Test
    fun beginListeningOpensSynopsisThenSongListAndBackReturns() {
        val welcome = start(WelcomeActivity::class.java)
        welcome.findViewById<Button>(R.id.btBeginListening).performClick()
        // This is only the intent, since the target is not started. The test builds the screen
        // from it further down.
        val toSynopsis = shadowOf(welcome).nextStartedActivity
        assertEquals(AudioMovieSynopsisActivity::class.java.name, toSynopsis.component!!.className)

        val synopsis = start(AudioMovieSynopsisActivity::class.java, toSynopsis)
        synopsis.findViewById<Button>(R.id.btBeginListening).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(synopsis).nextStartedActivity.component!!.className)
        // Opening the song list leaves the synopsis open beneath it.
        assertFalse(synopsis.isFinishing)

        // Back finishes only the synopsis. Welcome, started separately, stays open.
        synopsis.onBackPressed()
        assertTrue(synopsis.isFinishing)
        assertFalse(welcome.isFinishing)
    }

    @Test
    fun progressDialogShowsWhileTheQueryRunsAndHidesAfter() {
        seed()
        // single() requires that exactly one progress dialog was shown during seeding, and it must
        // be hidden once the rows are stored.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        assertFalse(progress.isShowing)
    }

    @Test
    fun errorDialogShowsTheMessageAndPostsNothing() {
        val welcome = start(WelcomeActivity::class.java)
        val posted = ActivityFragmentCommunicator.dialogActionCommunicationObservable.test()
        welcome.showError("Broken")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Broken", shadowOf(dialog).message)
        // An error dialog's button posts nothing, unlike the dialogs in the next test.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        posted.assertNoValues()
    }

    @Test
    fun okAndYesDialogsPostTheirAction() {
        val welcome = start(WelcomeActivity::class.java)
        val posted = ActivityFragmentCommunicator.dialogActionCommunicationObservable.test()
        // showDialog is called through reflection with its access check turned off.
        BasicActivity::class.java.getDeclaredMethod("showDialog", String::class.java, Boolean::class.java)
                .apply { isAccessible = true }.invoke(welcome, "Done", true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        welcome.showNegativePositiveDialog("Sure?")
        // The negative answer must post nothing, since the final assertion expects only the OK and
        // yes labels.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        welcome.showNegativePositiveDialog("Sure?")
        val yesNo: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(welcome.getString(R.string.yes), yesNo.getButton(DialogInterface.BUTTON_POSITIVE).text)
        yesNo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        posted.assertValues(welcome.getString(android.R.string.ok), welcome.getString(android.R.string.yes))
        // Disposed because the observable is shared across tests and outlives this one.
        posted.dispose()
    }
}
