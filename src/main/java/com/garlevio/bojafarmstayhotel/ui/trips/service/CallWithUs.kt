/*
 * Fetches and applies the call-with-us phone number. requestCallWithUs returns the API Response,
 * or null if the call throws. handleCallWithUs then reads its status and, on the main thread,
 * either sets numberCall or shows an error dialog.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.Response

suspend fun ServiceTripsActivity.handleCallWithUs(callWithUsResponse: Response<RoomResponse>?) {
    val response = callWithUsResponse?.body()
    val status = response?.status?.statusCode

    Log.e("TAG", "Status Code : $status")

    // A null response gives a null status, which becomes the string "null", so a thrown or empty
    // request ends in the error dialog.
    if (status.toString() == "000") {
        withContext(Dispatchers.Main) {
            // If payload or noTelp is null, numberCall keeps its previous value.
            response?.payload?.noTelp?.let {
                numberCall = it
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to get call with us. Please try again")
        }
    }
}

suspend fun ServiceTripsActivity.requestCallWithUs(
    accToken: String,
    requestBody: RequestBody
): Response<RoomResponse>? {
    var callWithUsResponse: Response<RoomResponse>? = null

    try {
        callWithUsResponse = api.getCallWithUs(accToken, requestBody)
    } catch (e: Exception) {
        Log.d(TAG, "catch get call with us: ${e.message}")
    }

    return callWithUsResponse
}
