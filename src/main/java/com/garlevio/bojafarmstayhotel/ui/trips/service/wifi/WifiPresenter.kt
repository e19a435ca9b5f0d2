/*
 * Fetches Wi-Fi data for a room's session and hands it to the view. It posts the session's userId
 * and timestamp as JSON, shows progress on the main thread, and calls the API on the IO dispatcher
 * under a timeout. Then it delivers the payload or an error message.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.wifi

import android.content.ContentValues
import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.service.WifiResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * mView is nullable so onDestroy can detach it; every callback goes through mView?, so results
 * arriving after that are dropped.
 */
class WifiPresenter(private var mView: WifiContract.View?) : WifiContract.Presenter {
    private val api: ApiService = ApiFactory.apiService

    override fun loadWifi(room: RoomRequest, accessToken: String) {
        val jsonObject = JSONObject()
        val json = JSONObject()
        json.put("userId", room.session?.userId)
        json.put("timestamp", room.session?.timestamp)
        jsonObject.put("session", json)
        val jsonObjectString = jsonObject.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the coroutine; stays null when the call times out or throws, which sends
        // control to the error branch.
        var response: Response<WifiResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { mView?.showProgress() }

            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.loadWifi(
                        accessToken,
                        requestBody
                    )
                }catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch loadWifi: ${e.message}")
                }

            }

            // A missing body or status turns into the string "null", so only an explicit "000"
            // counts as success.
            if (response?.body()?.status?.statusCode.toString() == "000") {
                withContext(Dispatchers.Main) {
                    // A success with a null payload shows neither data nor an error.
                    response?.body()?.payload?.let { mView?.onGetDataWifi(it) }
                }
            } else {
                withContext(Dispatchers.Main) {
                    mView?.dialogError(
                        "Failed to get wifi data. Please try again"
                    )
                }
            }

        }
    }

    override fun onDestroy() {
        mView = null
    }

}
