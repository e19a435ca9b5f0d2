/*
 * Sends an OTP verification request and reports the result to the view. Progress is shown on the
 * main dispatcher, then the api call runs under a timeout. If the call throws, an error dialog is
 * shown and progress is hidden right there. Only when a response came back does a main-dispatcher
 * block read the body status, save the phone number on success and hide progress.
 */
package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.util.Log
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun UpdateProfilePresenter.verifyOTPCoroutine(
    authorization: String,
    requestBody: RequestBody,
    payload: PayloadResponse?
) {
    withContext(Dispatchers.Main) {
        mView?.showProgress()
    }

    var response: Response<VerifyPasswordResponse>? = null
    // Set only when the request returned without an exception
    var haveRespon = false
    // On timeout after 50 seconds the block yields null, haveRespon stays false and nothing below
    // runs, so progress stays shown.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response = api.verifyOTP(authorization, requestBody)
            haveRespon = true
        } catch (e: Exception) {
            mView?.dialogError("Can't connect to the server. Please try again")
            haveRespon = false
            mView?.hideProgress()
        }
    }

    if(haveRespon) {
        withContext(Dispatchers.Main) {
            Log.e("TAG", "Status Code : ${response?.body()?.status?.statusCode.toString()}")
            // A null response, body or status becomes the string "null" and goes to the failure
            // dialog, so only the exact code "000" counts as success.
            if (response?.body()?.status?.statusCode.toString() == "000") {
                payload?.phoneNumber?.let { mView?.setLocalPhoneNumber(it) }
                mView?.dialogSukses(response?.body()?.status?.statusDesc.toString())
            } else {
                mView?.dialogError("Failed to verify OTP")
            }
            mView?.hideProgress()
        }
    }
}
