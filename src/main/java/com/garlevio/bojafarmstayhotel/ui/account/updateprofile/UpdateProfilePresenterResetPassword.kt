/*
 * Reports an empty password or confirmation to the view on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UpdateProfilePresenter.showPasswordEmptyError() {
    withContext(Dispatchers.Main) {
        mView?.onError("Password or Confirm Password is empty")
    }
}
