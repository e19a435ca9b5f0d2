/*
 * Drives the account profile screen and the forgot-password flow. Each public method builds a JSON
 * body from its arguments and posts it through ApiService in a GlobalScope coroutine on
 * Dispatchers.IO. It then switches to Dispatchers.Main to update the view with dialogs and the
 * progress indicator. A body status code of "000" is treated as success, and any other code shows
 * the server's statusDesc as an error. The presenter shares two mutable fields with its
 * coroutines: mView, which onDestroy sets to null so later mView?. calls do nothing, and api,
 * which setPresObj can replace. The profile flows are verifyPassword then showUpdateData, and
 * sendOTP then verifyOTP. The reset flow is sendVerify, then verifyOTPResetPassword, which yields
 * a userId, then resetPassword.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.ResetPasswordResponse
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.UpdateProfileResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import kotlin.jvm.internal.Ref

/**
 * Every coroutine here is launched in GlobalScope, so it is not tied to the screen's lifetime and
 * keeps running after onDestroy. After that point, its view updates go through a null mView and
 * have no effect.
 */
class UpdateProfilePresenter(var mView: UpdateProfileContract.View?) : UpdateProfileContract.Presenter{
    /**
     * Starts as the shared ApiFactory service. Because coroutines read this field when they reach
     * the network call, not when they are launched, a replacement through setPresObj also affects
     * requests that are queued but have not yet reached that call.
     */
    internal var api : ApiService = ApiFactory.apiService


    /**
     * Replaces the view and the api together. It can attach a view again after onDestroy has
     * cleared it.
     */
    fun setPresObj(baseView: UpdateProfileContract.View, apiInterface: ApiService){
        mView = baseView
        api = apiInterface
    }

    /**
     * Marks the start on Main, then runs postFPverifyOTP under the timeout. The result, which may
     * have a null body, goes to the result handler on Main only when the call returned without
     * throwing. On an exception the user gets the connection error dialog and the progress
     * indicator is hidden.
     */
    private suspend fun fpVerifyOTP(data:RequestBody) {
        withContext(Dispatchers.Main){
            verifyOTPResetPasswordStartCoroutine()
        }
        var result: Response<ResetPasswordResponse>? = null
        var haveRespon = false
        // The request gets at most 100000 ms (100 s). A timeout ends in the catch like a failure
        // (NonCancellable lets it run after the timeout), so haveRespon stays false.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT_EMAIL) {
            try {
                result = api.postFPverifyOTP(data)
                haveRespon = true
            } catch (e: Exception) {
                withContext(NonCancellable + Dispatchers.Main) {
                    mView?.dialogError("Can't connect to the server. Please try again")
                    haveRespon = false
                    mView?.hideProgress()
                    Log.d(TAG, "catch doLogin: "+e.message)
                }
            }
        }
        // haveRespon becomes true only right after postFPverifyOTP returns, so a failed or
        // timed-out request skips the result handler.
        if (haveRespon) {
            withContext(Dispatchers.Main){
                verifyOTPResetPasswordResultCoroutine(result)
            }
        }
    }

    private suspend fun fpVerifyOTPEmpty() {
        withContext(Dispatchers.Main){
            mView?.onError("OTP is empty")
        }
    }

    /**
     * Switches to Main because callers run on IO, and views must be touched on the main thread.
     */
    internal suspend fun showUpdateProgress() {
        withContext(Dispatchers.Main){
            mView?.showProgress()
        }
    }

    /**
     * The status code is turned into a string, so a missing body or status gives "null" and takes
     * the failure branch. For example, code "000" shows statusDesc and stores the four payload
     * fields; a null field is stored as the text "null". The progress indicator is hidden in both
     * branches.
     */
    internal suspend fun updateNameResult(response: Response<UpdateProfileResponse>?, payload: PayloadResponse?) {
        withContext(Dispatchers.Main){
            val responseCode = response?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : " + responseCode)
            when (responseCode) {
                "000"   ->  {
                    mView?.dialogSukses(response?.body()?.status?.statusDesc.toString())
                    mView?.setLocalName(payload?.name.toString(), payload?.address.toString(), payload?.birthdayPlace.toString(), payload?.birthdayDate.toString())
                }
                else    ->  mView?.dialogError("Failed to update profile")
            }
            mView?.hideProgress()
        }
    }

    /**
     * Posts {"session":{userId,timestamp},"payload":{name,address,birthdayPlace,birthdayDate}}
     * with the access token. Only a 2xx reply reaches the session check and the result handler. An
     * exception from the call or from the casts below is reported through showError with its
     * message.
     */
    override fun doUpdateName(
        payload: PayloadResponse,
        accessToken: String,
        sessionModel: SessionResponse
    ) {
        var isError = false
        val sessionParam = JSONObject()
        sessionParam.put("userId", sessionModel.userId)
        sessionParam.put("timestamp", sessionModel.timestamp)
        val payloadParam = JSONObject()
        payloadParam.put("name", payload.name)
        payloadParam.put("address", payload.address)
        payloadParam.put("birthdayPlace", payload.birthdayPlace)
        payloadParam.put("birthdayDate", payload.birthdayDate)
        val param = JSONObject()
        param.put("session", sessionParam)
        param.put("payload", payloadParam)

        val paramJson = param.toString()

        // The JSON text becomes an OkHttp body. The media type string is well formed, so it parses
        // to a non-null MediaType.
        val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
        // Declared as Response<*> because the body's concrete type is chosen later by the casts in
        // each branch.
        var response: Response<*>? = null

        GlobalScope.launch(Dispatchers.IO) {
            try {
                response = api.updateProfile(accessToken, body)
                if (response?.isSuccessful!!){
                    if (response?.code().toString().isNotEmpty()){
                        // If the code string equals "00003" or "00004", the session error dialog
                        // is shown. Any other value goes to updateNameResult.
                        val check = (response?.code().toString() == "00003" || response?.code().toString() == "00004")
                        if (check){
                            GlobalScope.launch(Dispatchers.Main){
                                // The body must be an UpdateProfileResponse for this cast to
                                // succeed. A null statusDesc becomes the text "null".
                                val message = (response?.body() as UpdateProfileResponse)?.status?.statusDesc.toString()
                                mView?.sessionDialogError(message)
                                mView?.hideProgress()
                            }
                        }else{
                            // "000" stores the new values (setLocalName); other codes fail.
                            updateNameResult(response as Response<UpdateProfileResponse>?, payload)
                        }
                    }
                }
            }catch (e: Exception){
                Log.d("message", e.message.toString())
                mView?.hideProgress()
                mView?.showError(e.message.toString())
            }

        }

    }

    @Throws(JSONException::class)
    override fun FPverifyOTP(phoneNumber: String, otp: String) {
        if (otp.isNotEmpty()){
                val param = JSONObject()
                var isError = false
                param.put("phoneNumber", phoneNumber)
                param.put("otp", otp)

                val paramJson = param.toString()

                val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
                var response: Response<ResetPasswordResponse>? = null

                GlobalScope.launch (Dispatchers.IO) {
                    withContext (Dispatchers.Main) {
                        mView?.showProgress()
                    }
                    // This call has no try block, so a network exception is not turned into a view
                    // message here.
                    response = api.postFPverifyOTP(body)
                    // isSuccessful covers HTTP codes 200 to 299. Only then is the body's status
                    // code read.
                    if (response!!.isSuccessful){
                        withContext (Dispatchers.Main) {
                            val statusCode = response?.body()?.status?.statusCode
                            // "000" marks a successful verification
                            if (statusCode.toString() == "000"){
                                val message = response?.body()?.status?.statusDesc
                                mView?.dialogSukses(message.toString())
                            } else {
                                val message = response?.body()?.status?.statusDesc
                                mView?.dialogError(message.toString())
                            }
                            mView?.hideProgress()
                        }
                    }else{
                        GlobalScope.launch (Dispatchers.Main) {
                            mView?.showError(response?.code().toString())
                            mView?.hideProgress()
                        }
                    }
                }

        } else {
            // The outer IO launch only starts a Main launch. Flagging the OTP field and hiding
            // progress is the whole result for an empty OTP.
            GlobalScope.launch (Dispatchers.IO) {
                GlobalScope.launch (Dispatchers.Main) {
                    mView?.InvalidOTPField()
                    mView?.hideProgress()
                }
            }
        }
    }

    /**
     * Posts {"emailOrTelp": value} and reads the reply as VerifyPasswordResponse. On "000" it
     * shows a success dialog, and opens the OTP dialog first when the payload type is "telp". Any
     * other code shows statusDesc through the forgot-password error dialog.
     */
    override fun sendVerify(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()){
            val param = JSONObject()
            var isError = false
            param.put("emailOrTelp", emailOrTelp)

            val paramJson = param.toString()

            val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
            var response: Response<*>? = null

            GlobalScope.launch (Dispatchers.IO) {
                response = api.postSendVerif(body)
                if (response!!.isSuccessful){
                    GlobalScope.launch (Dispatchers.Main) {
                        val statusCode = (response?.body() as VerifyPasswordResponse)?.status?.statusCode
                        if (statusCode.toString() == "000"){
                            val message = (response?.body() as VerifyPasswordResponse)?.status?.statusDesc
                            // An OTP sent to a phone number is typed into the OTP dialog.
                            if ((response?.body() as VerifyPasswordResponse)?.payload?.type == "telp") mView?.openDialogVerifyOTP()
                            mView?.dialogSuccessFPverifyOTP(message.toString())
                        } else {
                            val message = (response?.body() as VerifyPasswordResponse)?.status?.statusDesc
                            mView?.dialogErrorFPverifyOTP(message.toString())
                        }
                        mView?.hideProgress()
                    }
                }else{
                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.showError(response?.code().toString())
                        mView?.hideProgress()
                    }
                }
            }

        } else {
            // An empty email or phone value uses the same invalid-OTP-field feedback as an empty
            // OTP.
            GlobalScope.launch (Dispatchers.IO) {
                GlobalScope.launch (Dispatchers.Main) {
                    mView?.InvalidOTPField()
                    mView?.hideProgress()
                }
            }
        }
    }

    /**
     * Only emailOrTelp is checked for emptiness; the OTP is sent as given. The value goes under
     * the "phoneNumber" key to the same endpoint as FPverifyOTP. On "000" the session userId opens
     * the new-password input, which resetPassword later needs.
     */
    override fun verifyOTPResetPassword(emailOrTelp: String, otp: String) {
        if (emailOrTelp.isNotEmpty()){
            val param = JSONObject()
            var isError = false
            param.put("phoneNumber", emailOrTelp)
            param.put("otp", otp)

            val paramJson = param.toString()

            val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
            var response: Response<*>? = null

            GlobalScope.launch (Dispatchers.IO) {
                response = api.postFPverifyOTP(body)
                if (response!!.isSuccessful){
                    // Read on the IO thread before the switch to Main. If the session or userId is
                    // null, it reaches showInputPassword as the text "null".
                    val userId = (response?.body() as ResetPasswordResponse)?.session?.userId
                    GlobalScope.launch (Dispatchers.Main) {
                        val statusCode = (response?.body() as ResetPasswordResponse)?.status?.statusCode
                        // Compares the nullable status code directly, so a null code takes the
                        // error branch.
                        if (statusCode == "000"){
                            mView?.showInputPassword(userId.toString())
                        } else {
                            val message = (response?.body() as ResetPasswordResponse)?.status?.statusDesc
                            mView?.dialogErrorFPverifyOTP(message.toString())
                        }
                        mView?.hideProgress()
                    }
                }else{
                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.showError(response?.code().toString())
                        mView?.hideProgress()
                    }
                }
            }

        } else {
            GlobalScope.launch (Dispatchers.IO) {
                GlobalScope.launch (Dispatchers.Main) {
                    mView?.InvalidOTPField()
                    mView?.hideProgress()
                }
            }
        }
    }

    /**
     * Proceeds only when both password fields are non-empty. userId and otp come from the earlier
     * verification step. The two passwords are both sent and are not compared here. The reply is
     * read as UsernameResponse and reported through the forgot-password success or error dialog.
     */
    override fun resetPassword(
        userId: String,
        otp: String,
        newPassword: String,
        confirmPassword: String
    ) {
        if (newPassword.isNotEmpty() && confirmPassword.isNotEmpty()){
            val param = JSONObject()
            var isError = false
            param.put("userId", userId)
            param.put("otp", otp)
            param.put("newPassword", newPassword)
            param.put("confirmPassword", confirmPassword)

            val paramJson = param.toString()

            val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
            var response: Response<*>? = null

            GlobalScope.launch (Dispatchers.IO) {
                response = api.resetPassword(body)
                if (response!!.isSuccessful){
                    GlobalScope.launch (Dispatchers.Main) {
                        val statusCode = (response?.body() as UsernameResponse)?.status?.statusCode
                        if (statusCode.toString() == "000"){
                            val message = (response?.body() as UsernameResponse)?.status?.statusDesc
                            mView?.dialogSuccessFPverifyOTP(message.toString())
                        } else {
                            val message = (response?.body() as UsernameResponse)?.status?.statusDesc
                            mView?.dialogErrorFPverifyOTP(message.toString())
                        }
                        mView?.hideProgress()
                    }
                }else{
                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.showError(response?.code().toString())
                        mView?.hideProgress()
                    }
                }
            }

        } else {
            // Either password field being empty gives the invalid-OTP-field feedback.
            GlobalScope.launch (Dispatchers.IO) {
                GlobalScope.launch (Dispatchers.Main) {
                    mView?.InvalidOTPField()
                    mView?.hideProgress()
                }
            }
        }
    }

    /**
     * Posts the current password with the session. The status text and code are read on IO, and
     * progress is hidden before the result is shown. On "000", showUpdateData receives name, email
     * and phoneNumber; otherwise the error dialog gets the same values. The !! operators require
     * all three to be non-null.
     */
    override fun verifyPassword(
        payload: PayloadResponse,
        accessToken: String,
        sessionModel: SessionResponse
    ) {
        val sessionParam = JSONObject()
        var isError = false
        sessionParam.put("userId", sessionModel.userId)
        sessionParam.put("timestamp", sessionModel.timestamp)

        val payloadParam = JSONObject()
        payloadParam.put("password", payload.password)

        val param = JSONObject()
        param.put("session", sessionParam)
        param.put("payload", payloadParam)

        val paramJson = param.toString()

        val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<*>? = null

        GlobalScope.launch (Dispatchers.IO) {
            try{
                response = api.verifyPassword(accessToken, body)
                // A null response makes !! throw, which the catch below turns into showError.
                if (response?.isSuccessful!!){
                    val statusMessage =
                        (response?.body() as VerifyPasswordResponse)?.status?.statusDesc.toString()

                    val statusCode =
                        (response?.body() as VerifyPasswordResponse)?.status?.statusCode.toString()

                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.hideProgress()
                        if (statusCode == "000"){
                            mView?.showUpdateData(payload.name!!, payload.email!!, payload.phoneNumber!!)
                        } else {
                            mView?.showDialogErrorVerifyPassword(
                                statusMessage,
                                payload.name!!,
                                payload.email!!,
                                payload.phoneNumber!!
                            )
                        }

                    }
                }else {
                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.hideProgress()
                        mView?.showError(response?.code().toString())
                    }

                }
            } catch (e: Exception){
                // Exceptions are shown from the IO coroutine with their message text. A null
                // message becomes "null".
                mView?.showError(e.message.toString())
                mView?.hideProgress()
            }
        }
    }

    /**
     * Builds {"session":{...},"payload":{"email"}} here and hands the send to sendEmailAndReport
     * on IO.
     */
    override fun sendEmail(
        payload: PayloadResponse,
        accessToken: String,
        sessionModel: SessionResponse
    ) {
        val sessionParam = JSONObject()
        var isError = false
        sessionParam.put("userId", sessionModel.userId)
        sessionParam.put("timestamp", sessionModel.timestamp)

        val payloadParam = JSONObject()
        payloadParam.put("email", payload.email)

        val param = JSONObject()
        param.put("session", sessionParam)
        param.put("payload", payloadParam)

        val paramJson = param.toString()

        val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
        // sendEmailAndReport (UpdateProfilePresenterSendEmail.kt) sends it and, on "000", stores
        // the new email (setLocalEmail).
        GlobalScope.launch (Dispatchers.IO) {
            // A new ObjectRef and BooleanRef are created for each call, so two sends in flight
            // share no holder state.
            sendEmailAndReport(accessToken, body, Ref.ObjectRef(), Ref.BooleanRef(), payload)
        }

    }

    /**
     * Posts the phone number with the session to request an OTP. A non-2xx reply hides progress
     * and shows the HTTP code. An exception shows its message.
     */
    override fun sendOTP(
        payload: PayloadResponse,
        accessToken: String,
        sessionModel: SessionResponse
    ) {
        val sessionParam = JSONObject()
        var isError = false
        sessionParam.put("userId", sessionModel.userId)
        sessionParam.put("timestamp", sessionModel.timestamp)

        val payloadParam = JSONObject()
        payloadParam.put("phoneNumber", payload.phoneNumber)

        val param = JSONObject()
        param.put("session", sessionParam)
        param.put("payload", payloadParam)

        val paramJson = param.toString()

        val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<*>? = null

        // Status text and code are read on the IO thread so that only view calls run on Main.
        GlobalScope.launch (Dispatchers.IO) {
            try{
                response = api.sendOTP(accessToken, body)
                if (response?.isSuccessful!!){
                    val statusMessage =
                        (response?.body() as VerifyPasswordResponse)?.status?.statusDesc.toString()

                    val statusCode =
                        (response?.body() as VerifyPasswordResponse)?.status?.statusCode.toString()

                    GlobalScope.launch (Dispatchers.Main) {
                        // Any 2xx response shows the success dialog with the server's description,
                        // whatever status code the body holds; "000" also opens the OTP dialog.
                        if (statusCode == "000") mView?.showVerifyOTP()
                        mView?.sessionDialogSuccessOTP(statusMessage)
                        mView?.hideProgress()
                    }
                }else {
                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.hideProgress()
                        mView?.showError(response?.code().toString())
                    }
                }
            } catch (e: Exception){
                mView?.showError(e.message.toString())
                mView?.hideProgress()
            }
        }
    }

    /**
     * Posts the OTP together with the phone number it was sent to. On "000" the number is stored
     * locally through setLocalPhoneNumber. A null phone number would be stored as "null".
     */
    override fun verifyOTP(
        payload: PayloadResponse,
        accessToken: String,
        sessionModel: SessionResponse
    ) {

        val sessionParam = JSONObject()
        var isError = false
        sessionParam.put("userId", sessionModel.userId)
        sessionParam.put("timestamp", sessionModel.timestamp)

        val payloadParam = JSONObject()
        payloadParam.put("otp", payload.otp)
        payloadParam.put("phoneNumber", payload.phoneNumber)

        val param = JSONObject()
        param.put("session", sessionParam)
        param.put("payload", payloadParam)

        val paramJson = param.toString()

        val body = paramJson.toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<*>? = null

        GlobalScope.launch (Dispatchers.IO) {
            try{
                // A cast failure on an unexpected body type ends in the catch, so the user sees
                // the exception message instead of a dialog.
                response = api.verifyOTP(accessToken, body)
                if (response?.isSuccessful!!){
                    val statusMessage =
                        (response?.body() as VerifyPasswordResponse)?.status?.statusDesc.toString()

                    val statusCode =
                        (response?.body() as VerifyPasswordResponse)?.status?.statusCode.toString()

                    GlobalScope.launch (Dispatchers.Main) {
                        // Any 2xx response shows the success dialog with the server's description,
                        // so a rejected OTP reaches the user only through that text; "000" stores
                        // the verified number.
                        if (statusCode == "000") mView?.setLocalPhoneNumber(payload.phoneNumber.toString())
                        mView?.dialogSuccessFPverifyOTP(statusMessage)
                        mView?.hideProgress()
                    }
                }else {
                    GlobalScope.launch (Dispatchers.Main) {
                        mView?.hideProgress()
                        mView?.showError(response?.code().toString())
                    }
                }
            } catch (e: Exception){
                mView?.showError(e.message.toString())
                mView?.hideProgress()
            }
        }
    }

    /**
     * Only the view is released. The api field is kept, and coroutines already running continue
     * until their requests finish.
     */
    override fun onDestroy() {
        mView = null
    }

}
