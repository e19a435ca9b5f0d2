/*
 * Fetches membership points, then refreshes the screen with them. It runs a PoinMemberRequest
 * within Constants.REQUEST_TIMEOUT, then a PoinMemberUpdate on the main thread. Each gets its own
 * PoinMemberFetch built from the same activity, shared response holder, token and body.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun getPoinMemberCoroutine(
    activity: DetailOnGoingActivity,
    response: Ref.ObjectRef<Response<RoomResponse>?>,
    accessToken: String,
    requestBody: RequestBody,
) {
//     request data membership point from API
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        PoinMemberRequest(PoinMemberFetch(
            activity,
            response,
            accessToken,
            requestBody
        )).run()
    }
//     update data membership point by get from API
    withContext(Dispatchers.Main) {
        // Runs even when the request above timed out, because withTimeoutOrNull then just returns
        // null.
        PoinMemberUpdate(PoinMemberFetch(
            activity,
            response,
            accessToken,
            requestBody
        )).run()
    }
}
