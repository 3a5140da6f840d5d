/*
 * Contract for screens that show progress and report errors.
 */
package com.lorsadex.mvp.views

interface BaseView {
    fun showProgressDialog()

    fun hideProgressDialog()

    fun showError(message: String?)
}
