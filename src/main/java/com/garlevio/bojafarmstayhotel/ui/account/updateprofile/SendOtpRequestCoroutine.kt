/*
 * Makes the sendOTP API call for SendOtpCoroutine and writes the response and a success flag into
 * its shared holders. Any exception clears the flag, shows a connection error and hides progress.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

class SendOtpRequestCoroutine(
    private val sendOtp: SendOtpCoroutine
) {
    suspend fun execute() = try {
        sendOtp.response.element = sendOtp.presenter.api.sendOTP(
            sendOtp.accessToken,
            sendOtp.requestBody
        )
        sendOtp.haveRespon.element = true
    } catch (e: Exception) {
        sendOtp.presenter.mView?.dialogError("Can't connect to the server. Please try again")
        sendOtp.haveRespon.element = false
        sendOtp.presenter.mView?.apply {
            hideProgress()
        }
    }
}
