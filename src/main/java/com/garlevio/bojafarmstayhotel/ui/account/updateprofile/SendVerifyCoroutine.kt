/*
 * Runs the postSendVerif flow in three helper steps, each reading this object's fields. Progress
 * and result handling run on the main thread, and the request is bounded by REQUEST_TIMEOUT_EMAIL.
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

class SendVerifyCoroutine(
    val presenter: UpdateProfilePresenter,
    val response: Ref.ObjectRef<Response<VerifyPasswordResponse>?>,
    val requestBody: RequestBody,
    val haveRespon: Ref.BooleanRef
) {
    suspend fun execute() {
        withContext(Dispatchers.Main) { ShowProgressCoroutine(this@SendVerifyCoroutine).execute() }
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT_EMAIL) { SendVerifyRequestCoroutine(this@SendVerifyCoroutine).execute() }
        // Skipped when the request failed or did not finish in time.
        if (haveRespon.element)
            withContext(Dispatchers.Main) { SendVerifyResultCoroutine(this@SendVerifyCoroutine).execute() }
    }
}
