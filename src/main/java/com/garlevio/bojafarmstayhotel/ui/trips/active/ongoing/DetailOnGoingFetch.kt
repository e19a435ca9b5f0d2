/*
 * Runs the ongoing-trip detail request under a time limit and then hands the result to the UI;
 * DetailOnGoingRequest fills the shared response holder, which handleDetailOnGoingResponse reads
 * on the main thread.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.service.DetailOnGoingResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

class DetailOnGoingFetch(
    val activity: DetailOnGoingActivity,
    val response: Ref.ObjectRef<Response<DetailOnGoingResponse>?>,
    val accessToken: String,
    val requestBody: RequestBody
) {
    suspend fun run() {
        // A timeout cancels the call and leaves the holder unchanged.
        withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
            DetailOnGoingRequest(this@DetailOnGoingFetch).run()
        }
        withContext(Dispatchers.Main) {
            handleDetailOnGoingResponse(activity, response)
        }
    }
}
