/*
 * Calls getPointMember and stores the response in the fetch's holder.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.content.ContentValues.TAG
import android.util.Log

class PoinMemberRequest constructor(private val fetch: PoinMemberFetch){
    suspend fun run() {
        try {
            fetch.response.element = fetch.activity.api.getPointMember(fetch.accessToken, fetch.requestBody)
        }catch (e: Exception) {
            Log.d(TAG, "catch cancelBookingPending: ${e.message}")
        }
    }
}
