/*
 * Turns the sign-in screen's actions (identifier check, password login, sending and checking a
 * verification code, password reset) into JSON POST bodies and sends them from coroutines in
 * GlobalScope. Each public method checks its required fields first; empty input goes to an error
 * helper instead of a request. Only doLogin handles its request, timeout and reply inline; the
 * other methods pass the body plus fresh Ref holders to helpers or job objects that fill them in.
 * Every view call goes through the nullable mView, which onDestroy clears, so results that arrive
 * later reach no view.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import android.content.ContentValues.TAG
import android.util.Log

import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * mView is internal and mutable so the helpers and job objects, which get this presenter, can
 * reach the same view; it stays null after onDestroy.
 */
class SignInPresenter(internal var mView: SignInContract.View?) : SignInContract.Presenter {
    /**
     * Every request in this presenter goes through this single api instance.
     */
    internal val api = ApiFactory.apiService

    /**
     * Empty input sends no request; showLoginEmptyError is called on an IO coroutine instead.
     */
    override fun doLogin(emailOrTelp: String) {
        // Both locals are written inside the coroutine and read after withTimeoutOrNull returns;
        // haveRespon starts false, so a timeout or exception skips the reply handling.
        var response: Response<UsernameResponse>? = null
        var haveRespon = false
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject()
            jsonObject.put("emailOrTelp", emailOrTelp)

            val body = jsonObject.toString()
                .toRequestBody("application/json".toMediaTypeOrNull())
            // GlobalScope is not tied to the view, so the request keeps running after the screen
            // goes away.
            GlobalScope.launch(Dispatchers.IO) {
                // View calls are switched to the main dispatcher because the coroutine itself runs
                // on IO.
                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }
                // A 50 s timeout ends in the catch like a failure (NonCancellable lets it run
                // after the timeout): the error is shown, the progress hidden, haveRespon false.
                withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                    try {
                        response = api.postLogin(body)
                        haveRespon = true
                    } catch (e: Exception) {
                        withContext(NonCancellable + Dispatchers.Main) {
                            mView?.hideProgress()
                            mView?.onError("Can't connect to the server. Please try again")
                            haveRespon = false
                            Log.d(TAG, "catch doLogin: " + e.message)
                        }
                    }
                }
                if (haveRespon) {
                    withContext(Dispatchers.Main) {
                        val status = response?.body()?.status?.statusCode
                        // Comparing the string form means a missing body or status turns into
                        // "null", which fails the check and goes to the error branch.
                        if (status.toString() == "000") {
                            val requiredPassword = response?.body()?.payload?.requiredPassword
                            // Only a value whose string form is exactly "true" opens the password
                            // screen; false, null or any other value goes to OTP verification.
                            if (requiredPassword.toString() == "true") {
                                mView?.goToPassword()
                            } else {
                                mView?.goVerifyOTP()
                            }
                        } else {
                            mView?.onError(response?.body()?.status?.statusDesc.toString())
                        }
                        // Progress is hidden after either branch, so both success and server
                        // errors clear it.
                        mView?.hideProgress()
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                showLoginEmptyError()
            }
        }
    }

    override fun doLoginPassword(emailOrTelp: String, pass: String, loginType: String) {
        // Only the identifier is checked here; an empty password is still sent.
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject()
            jsonObject.put("loginType", loginType)
            // requiredPassword is always true in this body, whatever the server said in the
            // doLogin reply.
            jsonObject.put("requiredPassword", true)
            jsonObject.put("emailOrTelp", emailOrTelp)
            jsonObject.put("password", pass)

            val body = jsonObject.toString()
                .toRequestBody("application/json".toMediaTypeOrNull())

            // The holder starts with a null element; loginWithPassword receives it together with
            // the body.
            val response = Ref.ObjectRef<Response<PasswordResponse>?>()
            GlobalScope.launch(Dispatchers.IO) {
                loginWithPassword(
                    response,
                    body
                )
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                showEmptyInputError()
            }
        }
    }

    override fun sendVerif(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject()
            // BooleanRef starts false and is handed to the coroutine helper together with the
            // response holder.
            val haveRespon = Ref.BooleanRef()

            jsonObject.put("emailOrTelp", emailOrTelp)

            val body = jsonObject.toString()
                .toRequestBody("application/json".toMediaTypeOrNull())

            val response = Ref.ObjectRef<Response<*>?>()
            GlobalScope.launch(Dispatchers.IO) {
                sendVerifCoroutine(
                    response,
                    body,
                    haveRespon
                )
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                sendVerifEmptyCoroutine()
            }
        }
    }

    override fun verifyOTP(phoneNumber: String, otp: String) {
        // Both the phone number and the code must be non-empty; otherwise no request is built.
        if (phoneNumber.isNotEmpty() && otp.isNotEmpty()) {
            val jsonObject = JSONObject()
            val haveRespon = Ref.BooleanRef()

            jsonObject.put("phoneNumber", phoneNumber)
            jsonObject.put("otp", otp)

            val body = jsonObject.toString()
                .toRequestBody("application/json".toMediaTypeOrNull())

            val response = Ref.ObjectRef<Response<*>?>()
            GlobalScope.launch(Dispatchers.IO) {
                // The job gets this presenter, which gives it access to mView and api.
                VerifyOtpJob(
                    this@SignInPresenter,
                    response,
                    body,
                    haveRespon
                ).run()
            }

        } else {
            GlobalScope.launch(Dispatchers.IO) {
                VerifyOtpEmptyInputError(this@SignInPresenter).run()
            }
        }
    }

    override fun resetPassword(
        userId: String,
        otp: String,
        newPassword: String,
        confirmPassword: String
    ) {
        // Only the two password fields are checked; userId and otp are sent even when empty.
        if (newPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {
            val jsonObject = JSONObject()
            val haveRespon = Ref.BooleanRef()

            jsonObject.put("userId", userId)
            jsonObject.put("otp", otp)
            jsonObject.put("newPassword", newPassword)
            jsonObject.put("confirmPassword", confirmPassword)

            val body = jsonObject.toString()
                .toRequestBody("application/json".toMediaTypeOrNull())

            val response = Ref.ObjectRef<Response<*>>()
            GlobalScope.launch(Dispatchers.IO) {
                resetPasswordRequest(
                    response,
                    body,
                    haveRespon
                )
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                showResetPasswordEmptyError()
            }
        }
    }

    override fun onDestroy() {
        // Clearing the view does not cancel any running coroutine; their later mView?. calls
        // simply do nothing.
        mView = null
    }
}
