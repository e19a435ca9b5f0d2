/*
 * Reports an empty phone number or email to the sign-in view, switching to the main thread first.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SignInPresenter.showEmptyInputError() {
    withContext(Dispatchers.Main) {
        mView?.onError("Phone Number or Email is empty")
    }
}
