package com.garlevio.bojafarmstayhotel.ui.signin

import android.content.ContentValues.TAG
import android.os.CountDownTimer
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun SignInPresenter.loginWithPassword(
    response: Ref.ObjectRef<Response<PasswordResponse>?>,
    requestBody: RequestBody
) {
    // Shows progress while the request runs, then reports the stored response once it has ended
    val timer = withContext(Dispatchers.Main) {
        // Started before the request so progress shows at once. It lasts as long as the request may
        // take; when the request ends it is cancelled and its onFinish is run at once (below).
        object : CountDownTimer(50000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mView?.showProgress()
            }

            /**
             * Reads response.element once the request has ended.
             */
            override fun onFinish() {
                // On a null element, body or field, toString() yields the text "null", so every
                // copied field below but expired becomes "null" rather than staying null.
                val statusCode = response.element?.body()?.status?.statusCode.toString()

                val userLoginResponse = UserLoginResponse()
                userLoginResponse.userId =
                    response.element?.body()?.payload?.userLogin?.userId.toString()
                userLoginResponse.accessToken =
                    response.element?.body()?.payload?.userLogin?.accessToken.toString()
                userLoginResponse.expired =
                    response.element?.body()?.payload?.userLogin?.expired

                val profileResponse = MyProfileResponse()
                profileResponse.userId =
                    response.element?.body()?.payload?.myProfile?.userId.toString()
                profileResponse.name = response.element?.body()?.payload?.myProfile?.name.toString()
                profileResponse.email =
                    response.element?.body()?.payload?.myProfile?.email.toString()
                profileResponse.statusEmail =
                    response.element?.body()?.payload?.myProfile?.statusEmail.toString()
                profileResponse.phoneNumber =
                    response.element?.body()?.payload?.myProfile?.phoneNumber.toString()
                profileResponse.statusPhoneNumber =
                    response.element?.body()?.payload?.myProfile?.statusPhoneNumber.toString()
                profileResponse.address =
                    response.element?.body()?.payload?.myProfile?.address.toString()
                profileResponse.birthdayPlace =
                    response.element?.body()?.payload?.myProfile?.birthdayPlace.toString()
                profileResponse.birthdayDate =
                    response.element?.body()?.payload?.myProfile?.birthdayDate.toString()

                // Only the status code "000" counts as success. Any other answer goes to onError; a
                // call that failed or timed out was already reported by the catch below.
                if (statusCode == "000") {
                    mView?.onLoginSuccess(userLoginResponse, profileResponse)
                } else if (response.element != null) {
                    mView?.onError(response.element?.body()?.status?.statusDesc.toString())
                }
                mView?.hideProgress()
            }
        }.start()
    }
    // Gives up after 50 seconds and returns null; the timeout ends in the catch like a failure.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.postLoginPassword(requestBody)
        } catch (e: Exception) {
            // The view must be touched on Main, while the request may fail on another dispatcher;
            // NonCancellable lets this run after the timeout too.
            withContext(NonCancellable + Dispatchers.Main) {
                mView?.onError(e.message.toString())
                Log.d(TAG, "catch doLogin: ${e.message}")
            }
        }
    }
    // The request has ended (answered, failed or timed out): report it now.
    withContext(Dispatchers.Main) {
        timer.cancel()
        timer.onFinish()
    }
}
