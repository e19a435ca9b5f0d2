/*
 * Runs the create-user request between two main-thread UI steps: progress is shown first, the
 * request runs under Constants.REQUEST_TIMEOUT, and the result is shown only if haveRespon ends up
 * true.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun RegisterPresenter.doCreateUserFlow(
    response: Ref.ObjectRef<Response<out Any?>?>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef,
) {
    withContext(Dispatchers.Main) {
        showRegisterProgress()
    }

    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        requestCreateUser(response, requestBody, haveRespon)
    }

    // The flag is checked rather than the timeout's return value, so whatever requestCreateUser
    // left in haveRespon decides this.
    if (haveRespon.element) {
        withContext(Dispatchers.Main) {
            showCreateUserResult(response)
        }
    }
}
