/*
 * Shows mView's progress indicator on the calling thread, with no dispatcher switch.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

fun SignInPresenter.showSendVerifProgress() {
    mView?.showProgress()
}
