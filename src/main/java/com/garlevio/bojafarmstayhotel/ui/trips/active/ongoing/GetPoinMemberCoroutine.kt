package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody

suspend fun getPoinMemberCoroutine(
    reservationListOngoingActivity: DetailOnGoingActivity,
    getPoinMemberResponse: Ref.ObjectRef<GetPoinMemberResponse?>,
    access_token: String,
    requestBodyMemberPoint: RequestBody,
) {
//     request data membership point from API
    withTimeoutOrNull(50 * 1000L) {
        reservationListOngoingActivity.requestPoinMember(
            getPoinMemberResponse,
            access_token,
            requestBodyMemberPoint
        )
    }
//     update data membership point by get from API
    withContext(Dispatchers.Main) {
        reservationListOngoingActivity.updatePoinMember(
            getPoinMemberResponse,
            access_token,
            requestBodyMemberPoint
        )
    }
}
