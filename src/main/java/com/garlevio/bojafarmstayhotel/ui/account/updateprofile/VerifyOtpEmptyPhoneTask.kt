/*
 * Reports an empty phone number to the view as an error, without sending any request.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UpdateProfilePresenter.executeVerifyOtpEmptyPhone() {
    // Switches to the main dispatcher before the view is touched.
    withContext(Dispatchers.Main) {
        showEmptyPhoneError()
    }
}

private suspend fun UpdateProfilePresenter.showEmptyPhoneError() {
    mView?.onError("Phone Number is empty")
}
