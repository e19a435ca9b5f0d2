/*
 * Shows the view's progress indicator for an OTP resend, on the caller's thread.
 */
package com.garlevio.bojafarmstayhotel.ui.register

fun RegisterPresenter.showResendProgress() {
    mView?.showProgress()
}
