/*
 * Sends an email update request with a timeout and reports the outcome to the view. The caller
 * shares the response and a flag through Ref holders. The flag decides whether the result block
 * runs, and a thrown exception clears it after showing its own error. A success status also stores
 * the payload's email locally.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun UpdateProfilePresenter.sendEmailAndReport(
    accessToken: String,
    requestBody: RequestBody,
    response: Ref.ObjectRef<Any?>,
    haveRespon: Ref.BooleanRef,
    payload: PayloadResponse?
) {
    withContext(Dispatchers.Main) {
        mView?.showProgress()
    }
    // Gives up after 50000 ms; on timeout the response is dropped and the result block below
    // reports the failure and hides the progress.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.sendEmail(
                accessToken,
                requestBody
            )
            // Marks that a reply arrived, so the result block below handles it.
            haveRespon.element = true
        } catch (e: Exception) {
            // The caller runs on IO, so the view is touched on the main thread.
            withContext(Dispatchers.Main) {
                mView?.dialogError("Can't connect to the server. Please try again")
                // Cleared so the result block is skipped and only this connection error is shown.
                haveRespon.element = false
                mView?.hideProgress()
            }
        }
    } ?: run { response.element = null; haveRespon.element = true }
    if (haveRespon.element) {
        withContext(Dispatchers.Main) {
            val verify = response.element as Response<VerifyPasswordResponse>?
            val statusCode = verify?.body()?.status?.statusCode

            Log.e("Send Email", "Status Code : $statusCode")
            // Only status "000" counts as success; any other code, including none, shows the
            // failure dialog.
            when (statusCode) {
                "000" -> {
                    payload?.email?.let { mView?.setLocalEmail(it) }
                    mView?.dialogSukses(verify?.body()?.status?.statusDesc.toString())
                }
                else -> mView?.dialogError("Failed to update email")
            }
            mView?.hideProgress()
        }
    }
}
