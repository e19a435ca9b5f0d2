/*
 * Posts the given body to the login endpoint and stores the response in the caller's holder;
 * exceptions are only logged.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.ContentValues.TAG
import android.util.Log
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun BookFragment.requestStatusPassword(
        response: Ref.ObjectRef<Response<*>>,
        requestBody: RequestBody
) {
    try {
        response.element = api.postLogin(requestBody)
    } catch (e: Exception) {
        Log.d(TAG, "catch getStatusPassword: ${e.message}")
    }
}
