/*
 * Makes the postSendVerif call for SendVerifyCoroutine and stores the response and a success flag
 * in its shared holders.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendVerifyRequestCoroutine(
    private val sendVerify: SendVerifyCoroutine
) {
    suspend fun execute() = try {
        sendVerify.response.element = sendVerify.presenter.api.postSendVerif(sendVerify.requestBody)
        sendVerify.haveRespon.element = true
    } catch (e: Exception) {
        // The failure path touches the view, so it switches to the main thread. Clearing
        // haveRespon here stops any result handling from following.
        withContext(Dispatchers.Main) {
            sendVerify.presenter.mView?.dialogError("Can't connect to the server. Please try again")
            sendVerify.haveRespon.element = false
            sendVerify.presenter.mView?.apply {
                hideProgress()
            }
            Log.d("ContentValues", "catch doLogin: ${e.message}")
        }
    }
}
