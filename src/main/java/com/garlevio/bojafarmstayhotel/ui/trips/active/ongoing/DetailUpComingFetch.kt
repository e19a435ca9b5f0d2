/*
 * Fetches upcoming-trip details under a time limit, then passes whatever DetailUpComingRequest
 * stored in the shared holder to updateDetailUpComing on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.service.DetailUpComingResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

class DetailUpComingFetch(
    val activity: DetailOnGoingActivity,
    val response: Ref.ObjectRef<Response<DetailUpComingResponse>?>,
    val accessToken: String,
    val requestBody: RequestBody
) {
    suspend fun run() {
        // On timeout the call is cancelled and the holder keeps its earlier value, which may be
        // null.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            DetailUpComingRequest(this@DetailUpComingFetch).run()
        }
        withContext(Dispatchers.Main) {
            activity.updateDetailUpComing(response.element)
        }
    }
}
