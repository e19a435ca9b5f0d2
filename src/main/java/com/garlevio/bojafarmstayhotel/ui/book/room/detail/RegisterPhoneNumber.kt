/*
 * Sends the phone-number OTP request through the presenter's api after showing progress on the
 * main thread, then sends the view to a screen chosen by the returned status code. The caller's
 * Ref holders carry the response and a success flag out of the timed block, so the status branch
 * runs only when the call returned.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

suspend fun registerPhoneNumber(presenter: RoomDetailPresenter, response: Ref.ObjectRef<Response<UsernameResponse>?>, requestBody: RequestBody, haveRespon: Ref.BooleanRef) {
    withContext(Dispatchers.Main) {
        presenter.mView?.showProgress()
    }
    // A failure or the 50-second timeout ends in the catch, which reports it (NonCancellable lets
    // it run after the timeout) and clears haveRespon, so the status check is skipped.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = presenter.api.postOTPPCU(requestBody)
            haveRespon.element = true
        } catch (e: Exception) {
            withContext(NonCancellable + Dispatchers.Main) {
                presenter.mView?.hideProgress()
                presenter.mView?.dialogError("Can't connect to the server. Please try again")
                haveRespon.element = false
                Log.d(TAG, "catch doRegisterPhoneNumber: ${e.message}")
            }
        }
    }
    if (haveRespon.element == true) {
        withContext(Dispatchers.Main) {
            // Calling toString() on a missing body or code yields the text "null", which falls to
            // the else branch; "000" opens registration and "001" opens login.
            when (response.element?.body()?.status?.statusCode.toString()) {
                "000" -> {
                    presenter.mView?.goToRegister()
                }
                "001" -> {
                    presenter.mView?.goToLogin()
                }
                else -> {
                    presenter.mView?.dialogError(
                        response.element?.body()?.status?.statusDesc.toString())
                }
            }
            // On this path progress is hidden here, after routing; on failure the catch hides it
            // instead.
            presenter.mView?.hideProgress()
        }
    }
}
