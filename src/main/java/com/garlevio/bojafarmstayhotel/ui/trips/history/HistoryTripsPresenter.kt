/*
 * Fetches a user's trip history from the API and hands it to a view. loadHistoryTrips builds a
 * JSON session payload, then launches a coroutine on the IO dispatcher that shows progress on the
 * main thread, calls the API under a timeout, and reports the payload or an error message back on
 * the main thread. The view reference is the only shared state, and onDestroy clears it so later
 * view calls are skipped.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.history

import android.content.ContentValues
import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.room.HistoryResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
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
 * mView is nullable and mutable so onDestroy can detach it; every use goes through a safe call.
 */
class HistoryTripsPresenter(var mView: HistoryTripsContract.View?) : HistoryTripsContract.Presenter {
    private val api: ApiService = ApiFactory.getApiService()
    override fun loadHistoryTrips(room: RoomRequest, accessToken: String) {


        //create payload
        val objectSession = JSONObject()
        // With a null session, org.json put with a null value leaves the key out, so the payload
        // carries no userId.
        objectSession.put("userId", room.session?.userId)
        objectSession.put("timestamp", room.session?.timestamp)


        //api module request
        val objectRequest = JSONObject()
        objectRequest.put("session", objectSession)


        //stringify the entire JSON
        val strRequest = objectRequest.toString()

        // Declared outside the coroutine so the timeout block can set it and the status check can
        // read it afterwards.
        var response: Response<HistoryResponse>? = null
        val body =
            strRequest.toRequestBody("application/json".toMediaTypeOrNull()) //send this as body


        GlobalScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }

            // After 50 seconds the request is abandoned and response stays null, which then reads as a
            // failure below.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.HistoryTrips(accessToken, body)
                } catch (e: Exception) {
                    // A thrown call leaves response null, which falls to the error branch.
                    Log.d(ContentValues.TAG, "catch loadHistoryTrips: ${e.message}")
                }

            }


            // A missing body or status turns into the text "null", which never equals "000".
            val statusCode =
                response?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")
            if (statusCode == "000") {
                withContext(Dispatchers.Main) {
                    // If the payload is null, the view receives nothing.
                    response?.body()?.payload?.let { mView?.onGetDataActiveTripsHistory(it) }
                }
            } else {
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to get history trips. Please try again")
                }


            }
        }


    }

    override fun onDestroy() {

        mView = null
    }
}
