package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun getPoinMemberCoroutine(
    reservationListOngoingActivity: DetailOnGoingActivity,
    getPoinMemberResponse: Ref.ObjectRef<Response<RoomResponse>?>,
    access_token: String,
    requestBodyMemberPoint: RequestBody,
) {
//     request data membership point from API
    withTimeoutOrNull(50 * 1000L) {
        PoinMemberRequest(PoinMemberFetch(
            reservationListOngoingActivity,
            getPoinMemberResponse,
            access_token,
            requestBodyMemberPoint
        )).run()
    }
//     update data membership point by get from API
    withContext(Dispatchers.Main) {
        PoinMemberUpdate(PoinMemberFetch(
            reservationListOngoingActivity,
            getPoinMemberResponse,
            access_token,
            requestBodyMemberPoint
        )).run()
    }
}
