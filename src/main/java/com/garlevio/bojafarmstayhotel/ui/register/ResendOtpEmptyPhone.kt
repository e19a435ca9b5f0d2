/*
 * Sends an empty-phone error to the view on the main thread, skipped when the view is null.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResendOtpEmptyPhone(
    private val presenter: RegisterPresenter
) {
    suspend fun execute() {
        withContext(Dispatchers.Main) {
            presenter.mView?.onError("Phone Number is empty")
        }
    }

}
