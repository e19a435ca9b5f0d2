/*
 * Runs the my-request fetch for ServiceTripsFragment in order: a start task on the main thread,
 * the API call limited by Constants.REQUEST_TIMEOUT, and then the status handler back on the main
 * thread. The result is passed through the caller's Ref.ObjectRef, which the handler reads.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun ServiceTripsFragment.fetchMyRequest(
    response: Ref.ObjectRef<Response<MyRequestResponse>?>,
    accessToken: String,
    requestBody: RequestBody
) {
    withContext(Dispatchers.Main) {
        GetMyRequestTask()()
    }

    // On timeout the response stays null and the status handler shows the error dialog
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.getMyRequest(accessToken, requestBody)
        } catch (e: Exception) {
            // An exception is only logged. The response keeps whatever value it had before, and
            // the handler decides what to show.
            Log.d(TAG, "catch getMyRequest: " + e.message)
        }
    }

    withContext(Dispatchers.Main) {
        handleMyRequestStatus(response)
    }
}
