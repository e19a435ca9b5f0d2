/*
 * Shows the empty phone-or-email error through mView on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke

suspend fun SignInPresenter.showLoginEmptyError() {
    Dispatchers.Main {
        mView?.onError("Phone Number or Email is empty")
    }
}
