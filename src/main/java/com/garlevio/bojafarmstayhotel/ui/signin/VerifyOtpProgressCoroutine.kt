/*
 * Shows the progress indicator on the caller's dispatcher, with no switch to the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

suspend fun SignInPresenter.verifyOtpProgressCoroutine() {
    mView?.showProgress()
}
