package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.UpdateProfileResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

class UpdateProfilePresenter {
    private lateinit var api: ApiService
    var mView : UpdateProfileContract.View? = null


    fun setPresObj(baseView: UpdateProfileContract.View, apiInterface: ApiService){
        mView = baseView
        api = apiInterface
    }

    private suspend fun fpVerifyOTP(data:RequestBody) {
        withContext(Dispatchers.Main){
            fpVerifyOtpStart()
        }
        var result: Response<AuthResponse>? = null
        var haveRespon = false
        // The request gets at most 100000 ms (100 s). On timeout the block returns null,
        // haveRespon stays false, and no dialog is shown and no finish step runs.
        withTimeoutOrNull(100000) {
            try {
                result = api.postFPverifyOTP(data)
                haveRespon = true
            } catch (e: Exception) {
                // UI calls must run on the main thread, so the error dialog and hiding the
                // progress indicator are switched to Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Can't connect to the server. Please try again")
                    haveRespon = false
                    mView?.hideProgress()
                    Log.d(TAG, "catch doLogin: "+e.message)
                }
            }
        }
        if (haveRespon) {
            withContext(Dispatchers.Main){
                fpVerifyOtpFinish(result)
            }
        }
    }

    private suspend fun fpVerifyOTPEmpty() {
        withContext(Dispatchers.Main){
            mView?.onError("OTP is empty")
        }
    }

    private suspend fun showUpdateProgress() {
        withContext(Dispatchers.Main){
            mView?.showProgress()
        }
    }

    private suspend fun updateNameResult(response: Response<UpdateProfileResponse>?, payload: PayloadResponse?) {
        withContext(Dispatchers.Main){
            // Without a body or status the code becomes the text "null", which matches no case and
            // falls to the failure dialog; only the exact string "000" counts as success.
            val responseCode = response?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : " + responseCode)
            when (responseCode) {
                "000"   ->  {
                    mView?.dialogSukses(response?.body()?.status?.statusDesc.toString())
                    // Null payload fields reach the view as the text "null".
                    mView?.setLocalName(payload?.name.toString(), payload?.address.toString(), payload?.birthdayPlace.toString(), payload?.birthdayDate.toString())
                }
                else    ->  mView?.dialogError("Failed to update profile")
            }
            // Runs after both outcomes so the progress indicator is never left showing.
            mView?.hideProgress()
        }
    }
}
