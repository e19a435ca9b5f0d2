package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

// Requests the room number with a 50 s timeout, then hands the result to the main thread.
suspend fun fetchRoomNumber(
    fragment: ServiceTripsFragment,
    response: Ref.ObjectRef<Response<getRoomNumberResponse>?>,
    accessToken: String,
    requestBody: RequestBody
) {
    // If the timeout elapses first, the request is cancelled and response.element keeps its
    // earlier value, so the handler below still runs.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            // The result goes into the shared ObjectRef instead of being returned, so the caller
            // and the handler read the same holder.
            response.element = fragment.api.getRoomNumber(accessToken, requestBody)
        } catch (e: Exception) {
            // Exceptions are only logged, and response is left unchanged.
            Log.d(TAG, "catch cancelBookingPending: ${e.message}")
        }
    }
    // This runs on the main thread after success, failure or timeout alike.
    withContext(Dispatchers.Main) { fragment.handleRoomNumberStatus(response) }
}
