/*
 * Shows an OTP resend outcome and hides progress, without switching threads.
 */
package com.garlevio.bojafarmstayhotel.ui.register

import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse

import retrofit2.Response

fun RegisterPresenter.showResendResult(response: Response<UsernameResponse>?) {
    val status = response?.body()?.status

    // "000" means success. A null response, body or status becomes "null" and shows the error
    // dialog.
    if (status?.statusCode.toString() == "000") {
        mView?.dialogSukses("${status?.statusDesc.toString()} to resend OTP")
    } else {
        mView?.dialogError(status?.statusDesc.toString())
    }

    mView?.hideProgress()
}
