/*
 * Switches to the main thread to show the empty phone number error.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RegisterPresenter.registerPhoneEmptyFlow() {
    withContext(Dispatchers.Main) {
        showPhoneNumberEmptyError()
    }
}
