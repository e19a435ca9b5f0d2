package com.garlevio.bojafarmstayhotel.ui.signin

import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

/**
 * VerifyOtpRequest writes response and haveRespon; if the 50-second timeout fires first, its catch
 * reports the failure and leaves haveRespon false.
 */
class VerifyOtpJob (val presenter: SignInPresenter,
    val response: Ref.ObjectRef<Response<*>?>,
    val requestBody: RequestBody,
    val haveRespon: Ref.BooleanRef){

    /**
     * run VerifyOTP 3 step job
     * 1. Set up the view
     * 2. request OTP verify on server [suspend]
     * 3. If the server answered, handle the response
     */

    suspend fun run(){

        // 1.Set up the view
        withContext(Dispatchers.Main) {
            // View setup finishes on Main before the network request starts.
            presenter.verifyOtpProgressCoroutine()

        }


        // 2.request OTP verify on server, giving up after 50 seconds
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) { VerifyOtpRequest(this@VerifyOtpJob).run() }


        // 3.Handle the response if the server answered

        if (haveRespon.element){withContext(Dispatchers.Main) {presenter.verifyOtpResultCoroutine(response)}}
    }


}
