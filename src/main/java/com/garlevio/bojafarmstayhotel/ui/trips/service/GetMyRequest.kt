/*
 * Fetches the request count through api.getMyRequest, limited to Constants.REQUEST_TIMEOUT, then
 * updates txtTotalRequest on the main thread. The caller's response reference carries the result
 * between the two phases. On a timeout or exception it keeps its earlier value, and the status
 * check reads that value.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues
import android.util.Log
import android.view.View
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun ServiceTripsActivity.getMyRequest(response: Ref.ObjectRef<Response<MyRequestResponse>?>, accessToken: String, requestBody: RequestBody) {

    withContext(Dispatchers.Main) {
    }
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.getMyRequest(accessToken,requestBody)
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, "catch getMyRequest: " + e.message)

        }

    }

// success load data main thread
    withContext(Dispatchers.Main) {
        // A missing response, body or status becomes the string "null", which falls through to the
        // error branch.
        val kodeStatus = response.element?.body()?.status?.statusCode.toString()

        Log.e("TAG", "Status Code : $kodeStatus")
        if (kodeStatus == "000") {
            withContext(Dispatchers.Main){
                // An empty payload skips the update. A null payload passes this check, and get(0)
                // then sets the text to null.
                if(response.element?.body()?.payload?.size != 0){
                    txtTotalRequest.visibility = View.VISIBLE
                    txtTotalRequest.text = response.element?.body()?.payload?.get(0)?.jumlahMyRequest
                }
            }
        }
        else if (kodeStatus == "001") {
            withContext(Dispatchers.Main){

            }
        }
        else{
            withContext(Dispatchers.Main){
                txtTotalRequest.visibility = View.INVISIBLE
                dialogError("Failed to get my request. Please try again")
            }

        }
    }
}
