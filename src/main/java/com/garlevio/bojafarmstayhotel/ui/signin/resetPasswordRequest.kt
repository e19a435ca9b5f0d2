/*
 * Runs the reset-password request for SignInPresenter: it shows progress on the main thread, calls
 * api.resetPassword within a timeout and reports the result to mView. The caller's response and
 * haveRespon refs carry the outcome back out, and haveRespon decides whether the status is read.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import android.content.ContentValues
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.invoke
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun SignInPresenter.resetPasswordRequest(
    response: Ref.ObjectRef<Response<*>>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef
) {
    Dispatchers.Main {
        mView?.showProgress()
    }

    // Gives up after 50,000 ms (50 s); a timeout ends in the catch like a failure (NonCancellable
    // lets it run after the timeout).
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.resetPassword(requestBody)
            // This is set only after the call returns, and the catch sets it to false, so the
            // block below runs only after a completed call.
            haveRespon.element = true
        } catch (e: Exception) {
            withContext(NonCancellable + Dispatchers.Main) {
                mView?.hideProgress()
                mView?.onError("Can't connect to the server. Please try again")
                haveRespon.element = false
                Log.d(ContentValues.TAG, "catch verifyOTP: ${e.message}")
            }

        }
    }

    if (haveRespon.element){
        Dispatchers.Main {
            val data = response.element?.body() as UsernameResponse?
            val code = data?.status?.statusCode
            val desc = data?.status?.statusDesc

            // "000" takes the success branch. A null code becomes the text "null" and goes to the
            // error branch.
            if (code.toString() == "000"){

                mView?.goToSignIn()
                mView?.dialogSuccess(desc.toString())

            } else {
                mView?.onError(desc.toString())
            }

            // This runs after either branch. The failure path hides progress in the catch instead.
            mView?.hideProgress()
        }
    }


}
