/*
 * Switches to the main dispatcher, runs an empty block and returns.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UpdateProfilePresenter.verifyOTPResetPasswordStartCoroutine() {
    withContext(Dispatchers.Main) {
    }
}
