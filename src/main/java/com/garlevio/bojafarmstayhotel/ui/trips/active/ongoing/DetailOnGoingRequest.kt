/*
 * Calls getDetailOnGoing and stores the response in the fetch's holder.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.content.ContentValues.TAG
import android.util.Log

class DetailOnGoingRequest constructor(private val fetch: DetailOnGoingFetch){
    suspend fun run() {
        try {
            fetch.response.element = fetch.activity.api.getDetailOnGoing(fetch.accessToken, fetch.requestBody)
        }catch (e: Exception) {
            Log.d(TAG, "catch cancelBookingPending: ${e.message}")
        }
    }
}
