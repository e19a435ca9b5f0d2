package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody

suspend fun bookingData(
    presenter: RoomDetailPresenter,
    response: Ref.ObjectRef<*>,
    accessToken: String,
    requestBody: RequestBody
) {
    withContext(Dispatchers.Main) {
        bookingDataShowProgress(presenter, response, accessToken, requestBody)
    }
    // Waits at most 50 seconds. On timeout the fetch is cancelled without an error, and the result
    // step below still runs.
    withTimeoutOrNull(50000) {
        bookingDataFetch(presenter, response, accessToken, requestBody)
    }
    withContext(Dispatchers.Main) {
        bookingDataResult(presenter, response, accessToken, requestBody)
    }
}
