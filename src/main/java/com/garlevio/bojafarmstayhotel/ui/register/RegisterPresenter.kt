/*
 * Drives a phone-number sign-up flow for a RegisterContract view: register a number, resend or
 * verify an OTP, then create the account and pass login and profile data to the view. Each network
 * action builds a JSON body and launches a GlobalScope coroutine on the IO dispatcher. That
 * coroutine switches to Main to show progress, awaits the API call, then returns to Main to show a
 * success or error dialog and hide progress. The only state shared between calls is the nullable
 * view reference, which onDestroy clears. The view is moved along register, then OTP, then account
 * creation through goToOTP and goToCreateUser.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import android.content.ContentValues
import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * The view is kept in a mutable nullable field so onDestroy can detach it. Every UI call goes
 * through a safe call, so callbacks that arrive after detaching do nothing.
 */
class RegisterPresenter(var mView: RegisterContract.View?): RegisterContract.Presenter {

    /**
     * One API service instance from ApiFactory serves all four requests.
     */
    internal val api = ApiFactory.apiService

    /**
     * Posts the phone number to the registration endpoint. On status code "000" it shows the
     * server's description as success, moves the view to the OTP screen and starts the resend
     * timer; any other code shows that description as an error.
     */
    override fun doRegisterPhoneNumber(phoneNumber: String) {
        try {
            if (phoneNumber.isNotEmpty()) {

                val jsonObject = JSONObject()
                // Written inside the async block and read after await, so the write happens before
                // the read. It ends up true only when the API call returned without throwing,
                // which skips the result branch after an exception.
                var haveResponse = false

                jsonObject.put("phoneNumber", phoneNumber)

                val stringJson = jsonObject.toString()
                // For example, phoneNumber "123" yields the body {"phoneNumber":"123"}, sent with
                // media type application/json.
                val requestBody = stringJson.toRequestBody("application/json".toMediaTypeOrNull())

                var response: Response<PasswordResponse>? = null

                GlobalScope.launch(Dispatchers.IO) {

                    withContext(Dispatchers.Main) {
                        // View methods are called on the Main dispatcher, so the IO coroutine
                        // switches there before starting the request.
                        mView?.showProgress()
                    }

                    val request = async {
                        try {
                            response = api.postRegisterByPhoneNumber(requestBody)
                            haveResponse = true
                        } catch (e: Exception) {
                            // On any exception from the call, such as a network failure, the
                            // message is shown and progress is hidden here, because the result
                            // branch below will not run.
                            withContext(Dispatchers.Main) {
                                mView?.dialogError(e.message.toString())
                                haveResponse = false
                                mView?.hideProgress()
                                Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
                            }
                        }
                    }
                    request.await()

                    if (haveResponse){
                        withContext(Dispatchers.Main) {
                            // Retrofit's body() is null for a non-2xx response. Then data is null,
                            // the "000" check fails, and the error dialog shows the text "null"
                            // produced by toString on a null description.
                            val data = response?.body()

                            if (data?.status?.statusCode == "000"){

                                mView?.dialogSukses(data?.status?.statusDesc.toString())
                                mView?.goToOTP()
                                mView?.runTimerResendOTP()

                            } else {
                                mView?.dialogError(data?.status?.statusDesc.toString())
                            }

                            // Runs after either branch, so progress is hidden once for every call
                            // that returned.
                            mView?.hideProgress()
                        }
                    }

                }
            } else {
                // An empty phone number shows an error dialog without a request or a progress
                // indicator. The dialog is still posted through a coroutine to the Main
                // dispatcher.
                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        mView?.dialogError("Tidak ada nomor telepon yang di input")
                    }
                }
            }

        } catch (e: Exception){
            throw e
        }
    }

    /**
     * Sends the same body to the same registration endpoint as doRegisterPhoneNumber. On success
     * it only shows the dialog; it does not navigate or restart the resend timer.
     */
    override fun resendOTP(phoneNumber: String) {
        try {
            if (phoneNumber.isNotEmpty()) {

                val jsonObject = JSONObject()
                var haveResponse = false

                jsonObject.put("phoneNumber", phoneNumber)

                val stringJson = jsonObject.toString()
                val requestBody = stringJson.toRequestBody("application/json".toMediaTypeOrNull())

                var response: Response<PasswordResponse>? = null

                GlobalScope.launch(Dispatchers.IO) {

                    withContext(Dispatchers.Main) {
                        mView?.showProgress()
                    }

                    val request = async {
                        try {
                            response = api.postRegisterByPhoneNumber(requestBody)
                            haveResponse = true
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                mView?.dialogError(e.message.toString())
                                haveResponse = false
                                mView?.hideProgress()
                                Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
                            }
                        }
                    }
                    request.await()

                    if (haveResponse){
                        withContext(Dispatchers.Main) {
                            val data = response?.body()

                            if (data?.status?.statusCode == "000"){

                                mView?.dialogSukses(data?.status?.statusDesc.toString())

                            } else {
                                mView?.dialogError(data?.status?.statusDesc.toString())
                            }

                            mView?.hideProgress()
                        }
                    }

                }
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        mView?.dialogError("Tidak ada nomor telepon yang di input")
                    }
                }
            }

        } catch (e: Exception){
            throw e
        }
    }

    /**
     * Only otp is checked for emptiness; phoneNumber goes into the body as given. Both are posted
     * to the OTP verification endpoint, and success advances the view to account creation.
     */
    override fun doVerifyOTP(otp: String, phoneNumber: String) {
        try {
            if (otp.isNotEmpty()) {

                val jsonObject = JSONObject()
                var haveResponse = false

                jsonObject.put("phoneNumber", phoneNumber)
                // For example, otp "4567" and phoneNumber "123" give
                // {"phoneNumber":"123","otp":"4567"}.
                jsonObject.put("otp", otp)

                val stringJson = jsonObject.toString()
                val requestBody = stringJson.toRequestBody("application/json".toMediaTypeOrNull())

                var response: Response<PasswordResponse>? = null

                GlobalScope.launch(Dispatchers.IO) {

                    withContext(Dispatchers.Main) {
                        mView?.showProgress()
                    }

                    val request = async {
                        try {
                            response = api.postVerifyOTPRegister(requestBody)
                            haveResponse = true
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                mView?.dialogError(e.message.toString())
                                haveResponse = false
                                mView?.hideProgress()
                                Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
                            }
                        }
                    }
                    request.await()

                    if (haveResponse){
                        withContext(Dispatchers.Main) {
                            val data = response?.body()

                            if (data?.status?.statusCode == "000"){

                                mView?.dialogSukses(data?.status?.statusDesc.toString())
                                // Moves on to account creation only on success, after the success
                                // dialog has been requested.
                                mView?.goToCreateUser()

                            } else {
                                mView?.dialogError(data?.status?.statusDesc.toString())
                            }

                            mView?.hideProgress()
                        }
                    }

                }
            } else {
                // An empty OTP is reported with its own message and no request is made.
                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        mView?.dialogError("Silahkan isi kode OTP")
                    }
                }
            }

        } catch (e: Exception){
            throw e
        }
    }

    /**
     * No field is checked for emptiness, and password and confirmPassword are not compared here.
     * All five values are posted to the create-user endpoint. On success the payload's login and
     * profile data are copied into fresh objects and handed to the view's autoLogin.
     */
    override fun doCreateUser(phoneNumber: String, fullname: String,
                              email: String, password: String, confirmPassword: String) {
        try {
            val jsonObject = JSONObject()
            var haveResponse = false

            jsonObject.put("phoneNumber", phoneNumber)
            jsonObject.put("fullName", fullname)
            jsonObject.put("email", email)
            jsonObject.put("password", password)
            jsonObject.put("confirmPassword", confirmPassword)

            val stringJson = jsonObject.toString()
            val requestBody = stringJson.toRequestBody("application/json".toMediaTypeOrNull())

            var response: Response<PasswordResponse>? = null

            GlobalScope.launch(Dispatchers.IO) {

                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }

                val request = async {
                    try {
                        response = api.postCreateUser(requestBody)
                        haveResponse = true
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            mView?.dialogError(e.message.toString())
                            haveResponse = false
                            mView?.hideProgress()
                            Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
                        }
                    }
                }
                request.await()

                if (haveResponse){
                    withContext(Dispatchers.Main) {
                        val data = response?.body()

                        // Here statusCode is converted with toString before the comparison. A null
                        // code becomes "null" and takes the error branch like any other value that
                        // is not "000".
                        if (data?.status?.statusCode.toString() == "000"){

                            mView?.dialogSukses(data?.status?.statusDesc.toString())

                            // Each field but expired is copied with toString(), so a missing field arrives as
                            // the literal text "null" instead of null. For example, an absent
                            // accessToken is stored as "null".
                            var userLogin = UserLoginResponse()
                            userLogin.userId = data?.payload?.userLogin?.userId.toString()
                            userLogin.accessToken = data?.payload?.userLogin?.accessToken.toString()
                            userLogin.expired = data?.payload?.userLogin?.expired

                            // Built from payload.myProfile, following the same toString copying as
                            // the login object above.
                            var profile = MyProfileResponse()
                            profile.userId = data?.payload?.myProfile?.userId.toString()
                            profile.name = data?.payload?.myProfile?.name.toString()
                            profile.email = data?.payload?.myProfile?.email.toString()
                            profile.statusEmail = data?.payload?.myProfile?.statusEmail.toString()
                            profile.phoneNumber = data?.payload?.myProfile?.phoneNumber.toString()
                            profile.statusPhoneNumber = data?.payload?.myProfile?.statusPhoneNumber.toString()
                            profile.address = data?.payload?.myProfile?.address.toString()
                            profile.birthdayPlace = data?.payload?.myProfile?.birthdayPlace.toString()
                            profile.birthdayDate = data?.payload?.myProfile?.birthdayDate.toString()

                            // Reached only on status "000", after the success dialog has been
                            // requested. The view receives both objects together.
                            mView?.autoLogin(userLogin, profile)

                        } else {
                            mView?.dialogError(data?.status?.statusDesc.toString())
                        }

                        // As in the other actions, progress is hidden after either branch, but
                        // only when the call returned without throwing.
                        mView?.hideProgress()
                    }
                }

            }

        } catch (e: Exception){
            throw e
        }
    }

    /**
     * Only the view reference is cleared. Coroutines already launched in GlobalScope keep running,
     * and their later UI calls do nothing because the view is null.
     */
    override fun onDestroy() {
        mView = null
    }
}
