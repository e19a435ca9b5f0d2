/*
 * Fetches account detail data through api.getDetailAA within a timeout, stores the result in the
 * caller's shared reference, then switches to the main thread to hand it to DetailAaFetch. The
 * reference lets the caller read the same response after this function returns.
 */
package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import android.content.ContentValues
import android.util.Log
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun DetailAccountBillsActivity.getDetailAA(response: Ref.ObjectRef<Response<*>?>, accessToken: String, requestBody : RequestBody) {
    // Times out after 50 seconds; on timeout or exception response.element is left unchanged, yet
    // loadDetailAA still runs.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
    try {
        // The result is written into the shared reference rather than returned, so the caller
        // holding it sees the same value.
        response.element = api.getDetailAA(accessToken,requestBody)
    } catch (e: Exception) {
        Log.d(ContentValues.TAG, "catch getDetailAA: ${e.message}")
    }}
    // UI work runs on the main thread; this call suspends until loadDetailAA returns.
    withContext(Dispatchers.Main) {
        // The generic cast only checks for a Response or null at runtime; a null element passes
        // through as null.
        DetailAaFetch(response.element as Response<RoomResponse>?, this@getDetailAA).loadDetailAA()
    }
}
