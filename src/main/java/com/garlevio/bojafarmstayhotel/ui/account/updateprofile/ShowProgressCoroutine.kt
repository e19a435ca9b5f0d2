/*
 * Shows the view's progress indicator, and does nothing when the presenter has no view.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

class ShowProgressCoroutine(
    private val sendVerify: SendVerifyCoroutine
) {
    fun execute() {
        sendVerify.presenter.mView?.apply {
            showProgress()
        }
    }
}
