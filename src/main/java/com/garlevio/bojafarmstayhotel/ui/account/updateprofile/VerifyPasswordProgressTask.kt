/*
 * Shows the view's progress indicator, and does nothing while no view is attached.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

internal suspend fun UpdateProfilePresenter.showVerifyPasswordProgress() {
    mView?.showProgress()
}
