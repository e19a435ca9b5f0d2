/*
 * Makes the point-member API call and stores the Retrofit response in the caller's holder for the
 * result handler.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.ContentValues.TAG
import android.util.Log
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun BookFragment.requestPoinMember(
        response: Ref.ObjectRef<Response<*>>,
        accessToken: String,
        requestBody: RequestBody
) {
    try {
        response.element = api.getPointMember(accessToken, requestBody)
    } catch (e: Exception) {
        Log.d(TAG, "catch cancelBookingPending: ${e.message}")
    }
}
