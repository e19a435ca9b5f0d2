/*
 * Shows the resend progress on the main thread, posts the resend-OTP request within the timeout,
 * and on success passes the response to the presenter for display. The response and flag live in
 * Ref holders that the caller supplies and can read afterwards.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response
import kotlin.jvm.internal.Ref

internal class ResendOtpCoroutine(
    private val presenter: RegisterPresenter,
    private val response: Ref.ObjectRef<Response<*>?>,
    private val requestBody: RequestBody,
    private val haveResponded: Ref.BooleanRef
) {
    suspend fun execute() {
        withContext(Dispatchers.Main) {
            presenter.showResendProgress()
        }
        // On timeout the block is cancelled and returns null, leaving the response holder and the
        // flag unchanged.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            try {
                response.element = presenter.api.postResendOTP(requestBody)
                haveResponded.element = true
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    presenter.mView?.dialogError(e.message.toString())
                    // A failure clears the flag so the result step below is skipped.
                    haveResponded.element = false
                    presenter.mView?.hideProgress()
                    Log.d("ContentValues", "catch doLogin: ${e.message}")
                }
            }
        }

        if (haveResponded.element) withContext(Dispatchers.Main) {
            presenter.showResendResult(response.element as Response<UsernameResponse>?)
        }
    }

}
