/*
 * Sends a password-reset request through the presenter's api and reports the server's status to
 * the view on the main thread. Caller-owned Ref holders carry the response and a reached flag from
 * the timed request to the result step. Connection failures are reported in the catch, and results
 * are shown only when the flag is true.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.content.ContentValues
import android.util.Log

import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.RequestBody

import retrofit2.Response

class UpdateProfileResetTask(
        private val presenter: UpdateProfilePresenter,
        private val response: Ref.ObjectRef<Response<*>?>,
        private val requestBody: RequestBody,
        private val haveRespon: Ref.BooleanRef
) {
    suspend fun run() {

        coroutineScope {
            withContext(Dispatchers.Main) {
                // nothing to prepare on the main thread before the request
            }

            // On timeout the block yields null without touching either Ref, so the caller's
            // initial flag value decides whether results show.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response.element = presenter.api.resetPassword(requestBody)
                    haveRespon.element = true
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        presenter.mView?.onError("Can't connect to the server. Please try again")
                        // Cleared so the result step below stays silent after this error has been
                        // shown.
                        haveRespon.element = false
                        Log.d(ContentValues.TAG,"catch verifyOTP: ${e.message}")
                    }

                }
            }
            if (haveRespon.element) {
                withContext(Dispatchers.Main) {
                    // Only code "000" counts as success; a null body makes the chain give the
                    // string "null", which goes to the error branch.
                    if ((response.element?.body() as UsernameResponse?)?.status?.statusCode.toString() == "000") {
                        presenter.mView?.dialogSukses(
                                (response.element?.body() as UsernameResponse?)?.status?.statusDesc.toString()
                        )
                    } else {
                        presenter.mView?.onError((response.element?.body() as UsernameResponse?)?.status?.statusDesc.toString())
                    }
                }
            }
        }
    }
}
