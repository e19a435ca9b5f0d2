package com.garlevio.bojafarmstayhotel.book

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun BookFragment.fetchTotalNotification(
        response: Ref.ObjectRef<Response<*>>,
        accessToken: String,
        requestBody: RequestBody
) {
    // On timeout after 50 seconds, or when the request fails, response keeps what it held.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            response.element = api.getTotalNotification(accessToken, requestBody)
        } catch (e: Exception) {
            Log.d(TAG, "catch getTotalNotification: ${e.message}")
        }
    }
    withContext(Dispatchers.Main) {
        // Only a "000" reply touches the badges; anything else leaves them as they are.
        val body = response.element?.body() as RoomResponse?
        if (body?.status?.statusCode.toString() == "000") {
            showTotalBadge(body?.payload?.jmlNotif ?: 0, txtTotalNotif, txtTotalNotifSmall, txtTotalNotifMax)
        }
    }
}
