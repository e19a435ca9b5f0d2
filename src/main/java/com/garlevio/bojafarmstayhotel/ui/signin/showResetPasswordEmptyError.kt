/*
 * Reports an empty password or confirm-password field to mView on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke

suspend fun SignInPresenter.showResetPasswordEmptyError() {
    Dispatchers.Main {
        mView?.onError("Password or Confirm Password is empty")
    }
}
