/*
 * Shows progress, posts the request body through api.postSendVerif and keeps the raw response and
 * a success flag in the Ref holders the caller passes in. The caller can read both after this
 * returns. A thrown call or timeout reports a connection error. Only when the flag is set is the
 * body read as a VerifyPasswordResponse and mapped to view calls on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun SignInPresenter.sendVerifCoroutine(
    response: Ref.ObjectRef<Response<*>?>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef
) {
    withContext(Dispatchers.Main){
        mView?.showProgress()
    }
    // Gives up after 50 seconds. A timeout ends in the catch like a failure (NonCancellable lets
    // it run after the timeout), which reports it and clears haveRespon.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT){
        try {
            // The result goes into the shared Ref. The flag is set only after the call returns
            // without throwing.
            response.element = api.postSendVerif(requestBody)
            haveRespon.element = true
        }catch (   e: Exception){
            withContext(NonCancellable + Dispatchers.Main){
                mView?.hideProgress()
                mView?.onError("Can't connect to the server. Please try again")
                haveRespon.element = false
                Log.d(TAG,"catch sendVerif: ${e.message}")
            }
        }
    }
    if(haveRespon.element){
        withContext(Dispatchers.Main){
            // A missing body gives null here. statusCode then turns into the string "null", so the
            // else branch calls onError with "null".
            val respon = response.element?.body() as VerifyPasswordResponse?
            if(respon?.status?.statusCode.toString() == "000"){
                // Only a payload type of exactly "email" skips the OTP screen. A null payload
                // reads as "null", so it opens OTP too.
                if(respon?.payload?.type.toString()!="email"){
                    mView?.showVerifyOTP()
                }
                mView?.dialogSuccess(respon?.status?.statusDesc.toString())

            }else{
                mView?.onError(respon?.status?.statusDesc.toString())
            }
            // Progress is hidden on both branches. The failure path hides it earlier, in the
            // catch.
            mView?.hideProgress()
        }
    }
}
