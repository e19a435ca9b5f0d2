/*
 * Fetches a room number for ServiceTripsActivity in two steps: a timed request, then result
 * handling on the main thread, with the shared holder carrying the response between them.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun ServiceTripsActivity.getRoomNumberTask(
    response: Ref.ObjectRef<Response<getRoomNumberResponse>?>,
    token: String,
    requestBody: RequestBody
) {

    // On timeout the request is cancelled but execution continues, so the handler below still
    // runs.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        requestRoomNumber(token, requestBody, response)
    }
    // The handler can show dialogs, so it must run on the main thread.
    withContext(Dispatchers.Main) {
        handleRoomNumberResponse(response)
    }
}
