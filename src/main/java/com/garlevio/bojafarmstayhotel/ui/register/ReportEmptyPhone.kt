/*
 * Reports a missing phone number to the view as an error, on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RegisterPresenter.reportEmptyPhone() {
    withContext(Dispatchers.Main) {
        mView?.onError("Phone Number is empty")
    }
}
