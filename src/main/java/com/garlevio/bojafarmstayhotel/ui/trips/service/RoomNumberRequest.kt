/*
 * Calls the room-number API with the token and body, storing the Retrofit response in the caller's
 * holder.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

suspend fun ServiceTripsActivity.requestRoomNumber(
    token: String,
    requestBody: RequestBody,
    response: Ref.ObjectRef<Response<getRoomNumberResponse>?>
) {
    // Any exception is only logged, leaving the holder unchanged for the handler.
    try {
        response.element = api.getRoomNumber(
            token,
            requestBody
        )
    } catch (ex: Exception) {
        Log.d(
            TAG,
            "catch cancelBookingPending: " + ex.message
        )
    }
}
