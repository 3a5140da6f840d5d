/*
 * Base activity that gives subclasses the BaseView behaviour through one lazily built progress
 * dialog. It also offers alert dialogs whose OK or Yes button posts a string through
 * ActivityFragmentCommunicator. Its onCreate fills the lateinit fields (the application object and
 * three string arrays from resources) and locks portrait, so subclasses must call super.onCreate
 * before they use those fields.
 */
package com.valvilor

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.lorsadex.commons.ActivityFragmentCommunicator
import com.lorsadex.mvp.views.BaseView

open class BasicActivity : AppCompatActivity(), BaseView {

    protected lateinit var consumerEducationApplication: ConsumerEducationApplication
    /**
     * WelcomeActivity indexes all three arrays with the same index, so any title without a
     * matching entry in the other arrays throws there.
     */
    protected lateinit var descriptionArray: Array<String>
    protected lateinit var audioTitleArray: Array<String>
    protected lateinit var audioFilePathArray: Array<String>

    /**
     * Built on first use and reused afterwards, so show and hide always act on the same dialog; a
     * touch outside it does not close it.
     */
    private val progressDialog: ProgressDialog by lazy {
        val dialog = ProgressDialog(this)
        dialog.setMessage("Please wait...")
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        consumerEducationApplication = application as ConsumerEducationApplication
        descriptionArray = resources.getStringArray(R.array.audio_desc_array)
        audioTitleArray = resources.getStringArray(R.array.audio_title_array)
        audioFilePathArray = resources.getStringArray(R.array.audio_file_path_array)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun showProgressDialog() {
        if (!progressDialog.isShowing && !isFinishing)
            progressDialog.show()
    }

    override fun hideProgressDialog() {
        // Any exception from dismiss is printed and swallowed, so both Rx callbacks can call this
        // without checks.
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun showError(message: String?) {
        showDialog(message, false)
    }

    /**
     * With actionRequired true, pressing OK posts the localized OK text for a subscriber to act
     * on. With false, OK only closes the dialog, and showError always passes false.
     */
    protected fun showDialog(message: String?, actionRequired: Boolean) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.app_name))
        alertDialogBuilder.setMessage(message)
        if (actionRequired)
            alertDialogBuilder.setPositiveButton(android.R.string.ok) { _, _ -> ActivityFragmentCommunicator.postAction(getString(android.R.string.ok)) }
        else alertDialogBuilder.setPositiveButton(android.R.string.ok, null)
        if (!isFinishing)
            alertDialogBuilder.show()
    }

    fun showNegativePositiveDialog(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.app_name))
        alertDialogBuilder.setMessage(message)
        // Only Yes posts an action, the text of android.R.string.yes. No just dismisses, so
        // subscribers hear nothing when the user refuses.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes)) { _, _ -> ActivityFragmentCommunicator.postAction(getString(android.R.string.yes)) }
        alertDialogBuilder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        if (!isFinishing)
            alertDialogBuilder.show()

    }
    override fun onStop() {
        super.onStop()
    }

    protected fun showSnackbar(text: String) {
        // The snackbar is anchored to the first child of the content frame, the root set by
        // setContentView, so call this only after setContentView.
        Snackbar.make((findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0), text, Snackbar.LENGTH_LONG).show()
    }

    protected fun hideKeyBoard(view: View?) {
        val inputManager = (getSystemService(Activity.INPUT_METHOD_SERVICE)) as InputMethodManager
        if (inputManager.isActive) {
            if (view != null)
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Returns true only when an active network reports connected. On false it also shows the
     * network error dialog itself.
     */
    protected fun isConnectedToInternet(): Boolean {
        var isNetworkConnected = false
        val connectivityManager = this
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            isNetworkConnected = true
        }
        if (!isNetworkConnected)
            showError(getString(R.string.check_network_connection))
        return isNetworkConnected
    }
}
