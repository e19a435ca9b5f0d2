/*
 * Carries the activity, the response holder, the token and the request body that its two steps,
 * PoinMemberRequest and PoinMemberUpdate, are given, and runs those steps in that order.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

class PoinMemberFetch(
    val activity: DetailOnGoingActivity,
    val response: Ref.ObjectRef<Response<RoomResponse>?>,
    val accessToken: String,
    val requestBody: RequestBody
) {
    suspend fun run() {
        // After 50000 ms the request is cancelled; the update below still runs either way.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            // This step runs in the caller's coroutine context; withTimeoutOrNull gives null
            // instead of throwing, so a timeout needs no catch here.
            PoinMemberRequest(this@PoinMemberFetch).run()
        }
        withContext(Dispatchers.Main) {
            PoinMemberUpdate(this@PoinMemberFetch).run()
        }
    }
}
