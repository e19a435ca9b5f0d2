/*
 * Turns the stored verify response into a dialog chosen by status code, then hides progress.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

class SendVerifyResultCoroutine(
    private val sendVerify: SendVerifyCoroutine
) {
    fun execute() {
        // If the body or status is missing, this yields the string "null", which falls to the else
        // branch and shows an error dialog.
        when (sendVerify.response.element?.body()?.status?.statusCode.toString()) {
            "000" -> {
                // Only a "telp" payload type also opens the OTP dialog, and it opens before the
                // success dialog.
                if (sendVerify.response.element?.body()?.payload?.type.toString() == "telp")
                    sendVerify.presenter.mView?.openDialogVerifyOTP()
                sendVerify.presenter.mView?.dialogSukses(sendVerify.response.element?.body()?.status?.statusDesc.toString())
            }
            "001" -> sendVerify.presenter.mView?.dialogSukses(sendVerify.response.element?.body()?.status?.statusDesc.toString())
            else -> sendVerify.presenter.mView?.dialogError(sendVerify.response.element?.body()?.status?.statusDesc.toString())
        }
        sendVerify.presenter.mView?.apply {
            hideProgress()
        }
    }
}
