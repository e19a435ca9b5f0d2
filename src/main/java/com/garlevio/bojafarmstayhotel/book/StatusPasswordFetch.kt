package com.garlevio.bojafarmstayhotel.book

import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun BookFragment.fetchStatusPassword(
        response: Ref.ObjectRef<Response<*>>,
        requestBody: RequestBody
) {
    // On timeout after 50 seconds the result is discarded silently and the handler still runs with
    // whatever response holds.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        requestStatusPassword(response, requestBody)
    }
    // Always runs, so a timeout or failed request shows the update-password panel.
    withContext(Dispatchers.Main) {
        handleStatusPasswordResponse(response)
    }
}
