/*
 * Asks the attached view, if any, to show its progress indicator.
 */
package com.garlevio.bojafarmstayhotel.ui.register

internal fun RegisterPresenter.showRegisterProgress() {
    mView?.showProgress()
}
