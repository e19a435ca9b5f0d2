/*
 * Sends an OTP request and reports the outcome through the presenter. Progress is shown on the
 * main thread, and SendOtpRequestCoroutine then runs under a timeout. Only if it set haveRespon to
 * true is the shared response holder passed to handleOtpResponse on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

class SendOtpCoroutine(
    val presenter: UpdateProfilePresenter,
    val response: Ref.ObjectRef<Response<VerifyPasswordResponse>?>,
    val accessToken: String,
    val requestBody: RequestBody,
    val haveRespon: Ref.BooleanRef
) {
    suspend fun execute() {
        withContext(Dispatchers.Main) {
            presenter.showOtpProgress()
        }
        // A timed-out request leaves haveRespon unset, so no result is shown.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            SendOtpRequestCoroutine(this@SendOtpCoroutine).execute()
        }
        if (haveRespon.element) {
            withContext(Dispatchers.Main) {
                presenter.handleOtpResponse(response)
            }
        }
    }
}
