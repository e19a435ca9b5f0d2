/*
 * Reads the response body as a PasswordResponse, then either shows success and moves to OTP entry
 * or shows the error message.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal fun RegisterPresenter.showRegisterResult(
    response: Ref.ObjectRef<Response<out Any?>?>,
) {
    val responseObj = response.element?.body() as PasswordResponse?
    val code = responseObj?.status?.statusCode
    val msg = responseObj?.status?.statusDesc

    // A null code becomes "null" here, so a missing body or status takes the error branch.
    if (code.toString() == "000") {
        mView?.dialogSukses(msg.toString())
        mView?.goToOTP()
        mView?.runTimerResendOTP()
    } else {
        mView?.dialogError(msg.toString())
    }

    mView?.hideProgress()
}
