/*
 * Tells the view that the phone number or email is empty, switching to the main thread first.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SignInPresenter.sendVerifEmptyCoroutine() {
    withContext(Dispatchers.Main){
        mView?.onError("Phone Number or Email is empty")
    }
}
