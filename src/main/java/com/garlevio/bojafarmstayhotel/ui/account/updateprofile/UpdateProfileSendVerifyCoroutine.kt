/*
 * Reports an empty phone number to the attached view, switching to the main dispatcher first.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UpdateProfilePresenter.showSendVerifyEmptyPhoneError() {
    withContext(Dispatchers.Main) {
        mView?.onError("Phone Number is empty")
    }
}
