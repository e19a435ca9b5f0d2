/*
 * Sends the registration OTP check to the API and shows the outcome on the view. Progress is shown
 * first, and the call runs under a request timeout. Only a response that actually arrived leads to
 * a success or error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import android.content.ContentValues
import android.util.Log

import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.RequestBody

import retrofit2.Response

suspend fun RegisterPresenter.doVerifyOTPFlow(requestBody: RequestBody) {
    // Set only once the API call returns. It is read after the timeout block to decide whether the
    // result is shown.
    var haveResponse = false
    var response: Response<PasswordResponse>? = null

    withContext(Dispatchers.Main) { mView?.showProgress() }

    // A failure or the timeout ends in the catch (NonCancellable lets it run after the timeout),
    // which reports it and leaves haveResponse false, so the result is not shown
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response = api.postVerifyOTPRegister(requestBody)
            haveResponse = true
        } catch (e: Exception) {
            withContext(NonCancellable + Dispatchers.Main) {
                mView?.dialogError(e.message.toString())
                haveResponse = false
                mView?.hideProgress()
                Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
            }
        }
    }
    if (haveResponse) {
        withContext(Dispatchers.Main) {
            val status = response?.body()?.status

            // "000" means success. A null response, body or status becomes the string "null" and
            // takes the error branch.
            if (status?.statusCode.toString() == "000") {
                mView?.dialogSukses(status?.statusDesc.toString())
                // After success, the view moves on to creating the user.
                mView?.goToCreateUser()
            } else {
                mView?.dialogError(status?.statusDesc.toString())
            }

            // Hidden in both branches, matching the showProgress made before the request.
            mView?.hideProgress()
        }
    }
}
