/*
 * Runs the phone registration request between two main-thread UI steps, sharing response and
 * haveRespon with requestRegisterPhone and then showRegisterResult.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun RegisterPresenter.registerPhoneFlow(
    response: Ref.ObjectRef<Response<out Any?>?>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef,
) {
    withContext(Dispatchers.Main) {
        showRegisterProgress()
    }

    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        requestRegisterPhone(response, requestBody, haveRespon)
    }

    // requestRegisterPhone sets the flag true only after the API call returns, so a failed call
    // skips the result.
    if (haveRespon.element) {
        withContext(Dispatchers.Main) {
            showRegisterResult(response)
        }
    }
}
