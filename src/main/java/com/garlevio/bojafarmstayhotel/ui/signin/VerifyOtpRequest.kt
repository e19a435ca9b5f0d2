package com.garlevio.bojafarmstayhotel.ui.signin

import android.content.ContentValues.TAG
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class VerifyOtpRequest(private val job: VerifyOtpJob) {
    /**
     * Request to verify OTP
     */
    suspend fun run() {
        try {
            // haveRespon becomes true only after this call returns; any exception skips it.
            job.response.element = job.presenter.api.postFPverifyOTP(job.requestBody)
            job.haveRespon.element = true
        }
        catch (e: Exception){
            // View calls need the main thread; false haveRespon makes VerifyOtpJob skip
            // verifyOtpResultCoroutine. NonCancellable lets this run after VerifyOtpJob's timeout too.
            withContext(NonCancellable + Dispatchers.Main) {
                job.presenter.mView?.hideProgress()
                job.presenter.mView?.onError("Can't connect to the server. Please try again")
                job.haveRespon.element = false
                Log.d(TAG, "catch verifyOTP: ${e.message}")
            }
        }
    }
}
