/*
 * Verifies a password in three steps that share state through Ref holders: it shows the progress
 * view on the main thread, lets requestVerifyPassword fill response and haveRespon within
 * Constants.REQUEST_TIMEOUT, then handles the result on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import kotlin.jvm.internal.Ref
import retrofit2.Response

suspend fun verifyPasswordCoroutine(
    presenter: UpdateProfilePresenter,
    response: Ref.ObjectRef<Response<VerifyPasswordResponse>?>,
    accessToken: String,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef
) {
    withContext(Dispatchers.Main) {
        presenter.showVerifyPasswordProgress()
    }
    // On timeout the block is cancelled and the null result is dropped, so only haveRespon decides
    // whether handling follows.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        presenter.requestVerifyPassword(response, accessToken, requestBody, haveRespon)
    }
    // handleVerifyPasswordResponse runs only when haveRespon was set to true by an earlier step.
    if (haveRespon.element) {
        withContext(Dispatchers.Main) {
            presenter.handleVerifyPasswordResponse(response)
        }
    }
}
