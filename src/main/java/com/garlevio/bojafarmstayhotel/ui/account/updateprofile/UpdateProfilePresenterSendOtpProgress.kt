/*
 * Shows the progress indicator, touching the view on the caller's thread.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

internal fun UpdateProfilePresenter.showOtpProgress() {
    mView?.showProgress()
}
