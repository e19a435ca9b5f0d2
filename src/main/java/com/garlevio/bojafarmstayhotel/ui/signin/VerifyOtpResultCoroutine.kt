/*
 * Maps a finished OTP check to view calls on the caller's dispatcher. Status "000" opens password
 * change with the session user id and shows a success dialog. Any other status shows its
 * description as an error, and progress is hidden either way.
 */
package com.garlevio.bojafarmstayhotel.ui.signin

import com.garlevio.bojafarmstayhotel.model.ResetPasswordResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

suspend fun SignInPresenter.verifyOtpResultCoroutine(response: Ref.ObjectRef<Response<*>?>) {
    // A null body makes the status read "null", which falls to onError("null").
    val respon = response.element?.body() as ResetPasswordResponse?
    if(respon?.status?.statusCode.toString() == "000"){
        mView?.showChangePassword(respon?.session?.userId.toString())
        mView?.dialogSuccess(respon?.status?.statusDesc.toString())
    }else{
        mView?.onError(respon?.status?.statusDesc.toString())
    }
    mView?.hideProgress()
}
