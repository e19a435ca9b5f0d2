/*
 * Shows the sign-in view an empty phone-or-email error, switching to the main thread first.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VerifyOtpEmptyInputError(private val presenter: SignInPresenter) {
    /**
     * If No phone or email input
     */
    suspend fun run() {
        // Nothing is shown when mView is null.
        withContext(Dispatchers.Main) { presenter.mView?.onError("Phone Number or Email is empty") }
    }
}
